/*
 * Resumes a copy once the overwrite prompt answers. It reads the chosen operation, an optional new
 * name and the remember flag from the result bundle. It then either starts a new TransferTask from
 * the dialog's saved state (overwrite, skip or copy under a new name) or ends the copy through
 * onDone or closeDialog. All shared state lives in CopyFilesDialog's public fields, which this
 * listener reads and updates.
 */
package app.adapters;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentResultListener;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.task.TransferTask;
import app.tuple.Triple;

import java.util.ArrayList;
import java.util.Iterator;

public final class CopyResultListener
        implements FragmentResultListener {

    public final CopyFilesDialog dialog;

    public CopyResultListener(CopyFilesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {

        // An operation that matches none of the four branches does nothing. "opRem" reads as false
        // when absent.
        String op = result.getString("srcOperation", "");
        String newName = result.getString("newName", "");
        boolean option = result.getBoolean("opRem");

        ArrayList<FileItem> newNames = null;

        // A non-empty newName is wrapped in a dummy FileItem only to carry the path. If
        // setFilePath fails, the error is ignored and the dummy keeps its own path.
        if (!newName.equals("")) {
            newNames = new ArrayList<>();

            FileItem newItem = FileItemFactory.dummyItem();

            try {
                newItem.setFilePath(newName);
            } catch (Exception ex) {
            }

            newNames.add(newItem);
        }

        // Resumes with the saved pendingOps and overwrite forced to true, so the conflicting
        // target is replaced.
        if (op.equals("MORE_OPTION_OVERWRITE")) {
            dialog.rememberChoice = option;
            dialog.copyTask = new TransferTask();
            dialog.copyTask.setup(dialog.destItem, dialog.selectedItems,
                    dialog.pendingOps,
                    dialog.totalSize, dialog.copiedItems, dialog.copiedSize, true,
                    dialog.rememberChoice,
                    dialog.moveMode,
                    dialog,
                    dialog.context);

            dialog.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);
        } else if (op.equals("MORE_OPTION_SKIP")) {
            // Skipping a file removes only entry 0 and counts its size as done, so progress stays
            // right. Skipping a folder removes entries from the front through the first whose
            // second value is "last", adding each file's size. For example, [folder, file 10, file
            // 20 "last", file 5] leaves [file 5] and adds 30.
            FileItem curItem = dialog.pendingOps.get(0).getThird();
            if (!curItem.isFile()) {
                // skip every pending entry up to and including the one marked "last"
                Iterator<Triple<String, String, FileItem>> it = dialog.pendingOps.iterator();
                while (it.hasNext()) {
                    Triple<String, String, FileItem> curName = it.next();
                    String curOp = curName.getSecond();
                    curItem = curName.getThird();
                    if (curItem.isFile())
                        dialog.copiedSize += curItem.getSize();
                    it.remove();
                    if (curOp.equals("last")) {
                        break;
                    }
                }
            }
            else {
                dialog.copiedSize += curItem.getSize();
                dialog.pendingOps.remove(0);
            }


            // If entries remain, a new task continues with overwrite off. If none remain, the copy
            // ends.
            if (dialog.pendingOps.size() > 0) {
                dialog.copyTask = new TransferTask();
                dialog.copyTask.setup(dialog.destItem, dialog.selectedItems,
                        dialog.pendingOps,
                        dialog.totalSize, dialog.copiedItems, dialog.copiedSize, false,
                        dialog.rememberChoice,
                        dialog.moveMode,
                        dialog,
                        dialog.context);

                dialog.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);
            } else {
                // Calling onDone with a null exception posts the partial results as a normal
                // finish; when nothing was copied, the dialog just closes.
                if (dialog.copiedItems.size() > 0) {
                    Log.i(dialog.TAG, "skipping, but copied some");
                    dialog.onDone(dialog.selectedItems,
                            dialog.pendingOps,
                            dialog.totalSize,
                            dialog.copiedItems,
                            dialog.copiedSize,
                            null, null);
                } else {
                    Log.i(dialog.TAG, "skipping, nothing copied at all");
                    dialog.closeDialog();
                }
            }

        } else if (op.equals("MORE_OPTION_NEWCOPY")) {
            dialog.rememberChoice = option;

            String targetName = null;

            try {
                // When newName was empty, newNames is null, so the exception is caught and
                // targetName stays null.
                targetName = newNames.get(0).getFilePath();
            } catch (Exception ex) {
            }

            dialog.copyTask = new TransferTask();
            // Unlike overwrite and skip, this passes null pending ops and sets the chosen name as
            // the task's targetPath.
            dialog.copyTask.setup(dialog.destItem, dialog.selectedItems,
                    null,
                    dialog.totalSize, dialog.copiedItems, dialog.copiedSize, true,
                    dialog.rememberChoice,
                    dialog.moveMode,
                    dialog,
                    dialog.context);
            dialog.copyTask.targetPath = targetName;
            dialog.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);
        } else if (op.equals("MORE_OPTION_CANCEL")) {

            // Ends the same way as a skip that leaves no entries.
            if (dialog.copiedItems.size() > 0) {
                Log.i(dialog.TAG, "cancelling, but copied some");
                dialog.onDone(dialog.selectedItems,
                        dialog.pendingOps,
                        dialog.totalSize,
                        dialog.copiedItems,
                        dialog.copiedSize,
                        null, null);
            } else {
                Log.i(dialog.TAG, "cancelling, nothing copied at all");
                dialog.closeDialog();
            }
        }
    }

}
