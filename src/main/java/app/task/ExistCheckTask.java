/*
 * Waits a fixed delay, then checks whether one item still has a parent, and treats a null parent
 * as meaning the item is gone. On the UI thread it passes the list of missing items to the delete
 * sheet that is its listener and then dismisses that sheet.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.bottomsheet.DeleteFilesSheet;
import app.model.FileItem;
import app.util.AppUtils;

import java.util.ArrayList;

public final class ExistCheckTask
        extends AsyncTask<FileItem, Integer, String> {
    public ExistCheckListener listener = null;
    public FileItem item = null;
    public ArrayList<FileItem> missingItems = new ArrayList<>();
    /**
     * Wait before the check, in milliseconds.
     */
    public long delayMs = 2000;

    @Override
    public String doInBackground(FileItem... arg0) {
        try {
            if (item != null) {
                Thread.sleep(this.delayMs);
                FileItem parent = item.getParent();
                if (parent == null) {
                    // A missing item is added to missingItems; an existing one is only logged.
                    Log.i("DeleteFilesExistCheckerAsync", item.getId2() + " does not exists");
                    AppUtils.addOrReplaceItem(true,
                            missingItems,
                            item);
                } else {
                    Log.i("DeleteFilesExistCheckerAsync", item.getId2() + " still exists");
                }
            }
        } catch (Exception ex) {
            // the check is best effort
        }
        return "Done";
    }

    @Override
    public void onPostExecute(String result) {
        if (listener == null) return;
        ArrayList<FileItem> missing = this.missingItems;
        DeleteFilesSheet sheet = (DeleteFilesSheet) this.listener;
        // The error argument is always null; a failed check only leaves missingItems empty.
        sheet.reportResult(missing, null);
        AppUtils.dismissDialogSafely(sheet);
        Log.i("DeleteFilesAsync", "delete async file exists checker completed " + missing.size());
    }

    public interface ExistCheckListener {
    }

}
