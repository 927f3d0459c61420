/*
 * Copies or moves file items into a destination folder on a background thread, reporting byte
 * progress and a final outcome to a listener. With targetPath set and a file as the first source,
 * that one file goes into destFolder under the new name. With isMove set, each source item is
 * moved into targetFolder. Otherwise a list of triples (relative path, kind, item) is built or
 * resumed; each entry is resolved to its parent folder, checked for a name conflict, copied and
 * removed from the list. A conflict without overwrite permission stops the run, and the remaining
 * pairList, byte counts and conflictItem go to onDone in the shape setup accepts back.
 */
package app.task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.model.SearchFilter;
import app.ops.FileOps;
import app.tuple.Triple;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class TransferTask
        extends AsyncTask<FileItem, Integer, String> {

    /**
     * When true, progress updates deliver message instead of byte counts; addProgress switches it
     * back off.
     */
    public boolean messageMode;
    /**
     * Each place that sets the total replaces 0 with 1, so the percentage never divides by zero.
     */
    public long bytesTotal = -1;
    public long bytesDone = 0;
    /**
     * Permission to overwrite the next conflict; after each finished entry it is cleared unless
     * overwriteAll is set.
     */
    public boolean askOverwrite = false;
    public boolean overwriteAll = false;
    public boolean deleteSource = false;
    public Context context = null;
    public FileItem destFolder = null;
    public ArrayList<FileItem> sourceList = null;
    /**
     * Triples of target path relative to destFolder, a kind marker such as "first" or "last", and
     * the source item; finished entries are removed.
     */
    public ArrayList<Triple<String, String, FileItem>> pairList = null;
    public ArrayList<FileItem> resultList = null;
    public Exception exception = null;
    /**
     * Existing item that blocked the last entry, passed to onDone.
     */
    public FileItem conflictItem = null;
    public TransferListener listener = null;

    /**
     * In single-file mode the name for the copy; in list mode the target path passed to
     * buildTransferList.
     */
    public String targetPath = null;
    public FileItem targetFolder = null;
    public String message = null;

    public boolean isMove = false;

    public FileItem currentItem = null;

    /**
     * Child listings keyed by folder id. They are filled on first use and updated with each new
     * target, so later conflict checks see earlier copies.
     */
    public HashMap<String, ArrayList<FileItem>> folderCache = new HashMap<>();

    public void setup(FileItem destFolderArg,
                      ArrayList<FileItem> srcList,
                      ArrayList<Triple<String, String, FileItem>> transferPairList,
                      long totalBytes,
                      ArrayList<FileItem> list,
                      long doneBytes,
                      boolean canaskOverwrite,
                      boolean overWriteAll,
                      boolean delSource,
                      TransferListener l,
                      Context context) {
        // Stores the state of a fresh or resumed transfer; the arguments mirror what onDone
        // reports, so a stopped run can be handed to a new task.
        this.askOverwrite = canaskOverwrite;
        this.overwriteAll = overWriteAll;
        this.deleteSource = delSource;
        this.destFolder = destFolderArg;
        this.sourceList = srcList;
        this.pairList = transferPairList;
        this.resultList = list;
        this.context = context;
        this.bytesTotal = totalBytes;
        if (this.bytesTotal == 0) this.bytesTotal = 1;
        this.bytesDone = doneBytes;
        this.listener = l;
    }

    /**
     * Adds copied bytes and publishes the whole-percent share of the total. Example: 250 of 1000
     * bytes publishes 25.
     */
    public void addProgress(long bytes) {
        this.messageMode = false;
        this.bytesDone += bytes;
        if (this.bytesDone == 0) {
            publishProgress(0);
        } else {
            // Float division happens before truncation, so 1 of 3 bytes publishes 33 rather than
            // 0.
            publishProgress((int) ((float) this.bytesDone / this.bytesTotal * 100));
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(FileItem... arg0) {
        try {
            FileItem first = sourceList.get(0);
            // Single-file path: taken only when targetPath is set and the first source is a file,
            // and more than one source is an error.
            if ((targetPath != null) && first.isFile()) {
                if (sourceList.size() > 1) {
                    throw new Exception("Source list size must be 1");
                }
                // The byte counts are reset to this one file's size, replacing the values from
                // setup.
                this.bytesTotal = first.getSize();
                if (this.bytesTotal == 0) this.bytesTotal = 1;
                this.bytesDone = 0;

                FileItem result = destFolder.moveInto(first, targetPath, this);

                // A newly created local file is handed to the media scanner; a move is not.
                if (result.getType().equals("LOCAL_FILE") && !isMove) {
                    final String apFilePath = result.getId2();
                    final File file = new File(apFilePath);
                    MediaScannerConnection.scanFile(this.context, new String[]{file.toString()}, null, null);
                }
                resultList.add(result);
                // onPostExecute ignores the returned string, so "done" and "Done" end the run the
                // same way.
                return "done";
            }
        } catch (Exception e) {
            exception = e;
            return "done";
        }

        // Move path: files go through targetFolder.moveInto and folders through
        // FileOps.transferFile. The source item, not the new one, is recorded in resultList.
        if (isMove) {
            for (FileItem sourceItem : sourceList) {
                try {
                    if (this.isCancelled()) break;
                    currentItem = sourceItem;
                    if (sourceItem.isFile()) {
                        targetFolder.moveInto(sourceItem, sourceItem.getName2(), this);
                    } else {
                        FileOps.transferFile(
                                sourceItem,
                                targetFolder,
                                sourceItem.getName2(),
                                2);
                    }
                    AppUtils.addOrReplaceItem(false, resultList, currentItem);
                    if (deleteSource) {
                        // The source is deleted only after its move call has returned without
                        // error.
                        sourceItem.delete2();
                    }

                    currentItem = null;
                } catch (Exception e) {
                    exception = e;
                    // The first failure ends the loop, and later items are not attempted.
                    break;
                }
            }
            return "done";
        } else {
            try {
                // A fresh run builds the list and its byte total; a resumed run keeps the pairList
                // and counts passed to setup.
                if (pairList == null) {
                    pairList = FileOps.buildTransferList(sourceList, "", targetPath);
                    long total = 0;
                    //calculate total
                    for (Triple<String, String, FileItem> item : pairList) {
                        FileItem sItem = item.getThird();
                        // Folders add no bytes. Example: a folder holding files of 100 and 300
                        // bytes gives a total of 400.
                        if (!sItem.isFile()) continue;
                        total += sItem.getSize();
                    }
                    this.bytesTotal = total;
                    if (this.bytesTotal == 0) this.bytesTotal = 1;
                    this.bytesDone = 0;

                }
            } catch (Exception e) {
                this.exception = e;
                return "done";
            }

            Iterator<Triple<String, String, FileItem>> iter = pairList.iterator();
            while (iter.hasNext()) {
                if (this.isCancelled()) break;
                // Reset for each entry, so the final values describe only the entry that stopped
                // the run.
                this.conflictItem = null;
                this.exception = null;
                Triple<String, String, FileItem> pair = iter.next();
                String targetPath1 = pair.getFirst();
                String fileKind = pair.getSecond();
                FileItem sItem = pair.getThird(); //contains path information relative to selected item

                if (!sItem.isFile()) {
                    // A folder entry marked "last" copies nothing. With deleteSource the source
                    // folder is deleted there, and a failed delete is recorded without stopping
                    // the loop.
                    if (fileKind.equals("last")) {
                        if (deleteSource) {
                            try {
                                sItem.delete2();
                            } catch (Exception e) {
                                exception = e;
                            }
                        }
                        if (iter.hasNext()) continue;
                        else return "Done";
                    }
                }

                FileItem parent = null;
                // An empty relative path places the entry directly in destFolder; otherwise each
                // '/'-separated name is looked up from destFolder downward with findFolder and
                // folderCache.
                if (targetPath1.equals("")) {
                    parent = destFolder;
                } else {
                    parent = destFolder;
                    if (!targetPath1.equals("")) {        // resolve each subfolder of the target path
                        String[] folders = targetPath1.split("/");
                        FileItem filePr = null;
                        try {
                            for (String folder : folders) {
                                filePr = FileOps.findFolder(
                                        parent,
                                        folder,
                                        folderCache);
                                if (filePr == null) {
                                    parent = null;
                                    break;
                                } else {
                                    parent = filePr;
                                }
                            }
                        } catch (Exception ex) {
                            // a failed lookup keeps the last folder found
                        }
                        // After the loop parent is the deepest folder found, or null when a name
                        // was not found; a null parent makes the listing below fail and end the
                        // run with that exception.
                        parent = filePr;
                    }
                }

                FileItem target = null;
                try {
                    SearchFilter filter = new SearchFilter();
                    // The listing is taken from folderCache. On a folder's first visit, the
                    // children are listed with hidden items included, sorted by date ascending,
                    // and cached.
                    ArrayList<FileItem> children = folderCache.get(parent.getId2());
                    if (children == null) {
                        children = parent.filterChildren(filter, true, "SORT_BY_DATE_ASC");
                        folderCache.put(parent.getId2(), children);
                    }
                    // A matching child counts as a conflict, and the message names the source's
                    // display name.
                    target = FileOps.findMatching(sItem, children);

                    if (target != null) {
                        exception = new Exception("An entry name " + sItem.getDisplayName() + " already exists.");
                        conflictItem = target;
                    }

                } catch (Exception e) {
                    this.exception = e;
                    return "Done";
                }

                if (conflictItem != null) {
                    // With permission the conflict is cleared. Vault and recycle targets are
                    // deleted first; targets of other types are left in place.
                    if (askOverwrite) {
                        this.exception = null;
                        this.conflictItem = null;
                        if (target.getType().equals("LOCAL_VAULT_FILE") ||
                                target.getType().equals("SKY_LOCAL_FILE_RECYCLE")) {
                            try {
                                target.delete2();
                            } catch (Exception e) {
                                this.exception = e;
                                return "done";
                            }
                        }
                    } else {
                        // Without permission the run stops here with the entry still in pairList,
                        // and exception and conflictItem set for onDone.
                        return "done";
                    }
                }

                try {
                    boolean toBeEncrypted = false;
                    String fileName = sItem.getName2();
                    // Items leaving the vault or recycle bin take their display name instead of
                    // the stored name. Vault items also set toBeEncrypted, which routes them
                    // through VaultCipher.decryptTo.
                    if (!parent.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                        if (sItem.getType().equals("LOCAL_VAULT_FILE") ||
                                sItem.getType().equals("SKY_LOCAL_VAULT_FOLDER") ||
                                sItem.getType().equals("SKY_LOCAL_FILE_RECYCLE") ||
                                sItem.getType().equals("SKY_LOCAL_RECYCLE_FOLDER")) {
                            fileName = sItem.getDisplayName();

                            if (sItem.getType().equals("LOCAL_VAULT_FILE") ||
                                    sItem.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                                toBeEncrypted = true;
                            }
                        }
                    }

                    // Call copy
                    if (sItem.isFile()) {
                        if (toBeEncrypted) {
                            Object encScr = app.crypto.VaultCipher.LOCK;
                            // The data goes into the child of that name in parent, and the whole
                            // file size is counted as progress at once.
                            FileItem existingTarget = parent.findChild(fileName);
                            app.crypto.VaultCipher.decryptTo(sItem, existingTarget);
                            target = existingTarget;
                            this.addProgress(sItem.getSize());
                        } else {
                            target = parent.moveInto(sItem, fileName, this);
                        }

                        // The media scan covers only local files that do not land in the vault
                        // folder.
                        if (target.getType().equals("LOCAL_FILE") &&
                                !parent.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                            final String apFilePath = target.getId2();
                            File file = new File(apFilePath);
                            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
                        }

                        // Only items placed directly in destFolder are recorded in resultList;
                        // nested items are reachable through their top folder.
                        if (parent.getId2().equals(destFolder.getId2())) {
                            if (resultList != null) {
                                AppUtils.addOrReplaceItem(true, resultList, target);
                            }
                        }
                    } else {
                        // For folders, only a "first" entry creates an item: it is described as
                        // JSON, built with FileItemFactory.fromJson, given the parent's info and
                        // context, and resolved. Other folder entries leave target null.
                        if ((conflictItem == null) && fileKind.equals("first")) {

                            JSONObject obj = new JSONObject();
                            obj.put("type", parent.getType());
                            obj.put("root_type", parent.getRootType());

                            // special handling for SKY_LOCAL_VAULT_FOLDER
                            String name = fileName;
                            String displayName = fileName;
                            // In the vault folder the stored name is generated with a ".flock"
                            // suffix, while the display name keeps the original.
                            if (parent.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                                name = FileItemFactory.newFileName(parent.isFile(), ".flock");
                                displayName = fileName;
                            }
                            obj.put("name", name);
                            obj.put("display_name", displayName);
                            obj.put("parent_id", parent.getId2());
                            obj.put("root_path", parent.getRootPath());
                            if (parent.getType().equals("GOOGLEDRIVE_FOLDER") |
                                    parent.getType().equals("GOOGLEDRIVE_FILE")) {
                                obj.put("file_path_parent", parent.getFilePath());

                            }
                            obj.put("auth_id", parent.getAuthId());

                            // In a vault folder an existing conflicting target is reused instead
                            // of being created again.
                            if (!parent.getType().equals("SKY_LOCAL_VAULT_FOLDER") ||
                                    target == null) {
                                target = FileItemFactory.fromJson(obj);
                                target.info = parent.getInfo();
                                target.context = parent.context;
                                target.resolve();
                            }

                            if (parent.getId2().equals(destFolder.getId2())) {
                                if (resultList != null) {
                                    AppUtils.addOrReplaceItem(true, resultList, target);
                                }
                            }

                            if (parent.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                                ThumbnailLoader.createMeta(parent, name, sItem, (VaultConfig) parent.getInfo());
                            }

                        } else {
                            target = null;
                        }
                    }

                    // The new target joins the parent's cached listing unless a match is already
                    // there, so later entries in the same folder detect it as a conflict.
                    ArrayList<FileItem> list = folderCache.get(parent.getId2());
                    if (list != null) {
                        if (FileOps.findMatching(target, list) == null) {
                            list.add(target);
                        }
                    }

                    // delete original copy?
                    if (deleteSource) {
                        // Only files are deleted here; source folders are removed at their "last"
                        // entry.
                        if (sItem.isFile()) {
                            sItem.delete2();
                        }
                    }

                    if (this.isCancelled()) return "done";
                } catch (Exception e) {
                    this.exception = e;
                    return "done";
                }

                // An entry leaves pairList only after it succeeds, so a stopped run leaves the
                // failed entry and every later one.
                iter.remove();
                // A one-time overwrite permission is used up by the entry that just finished.
                if (!this.overwriteAll) this.askOverwrite = false;
            }

            if (this.isCancelled()) return "done";
            return "Done";
        }
    }


    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this.isCancelled()) return;
        if (listener == null) return;
        // messageMode is read when the update is delivered, not when it was published.
        if (this.messageMode)
            listener.onMessage(this.message);
        else
            listener.onProgress(bytesTotal, bytesDone, progress[0]);
    }

    @Override
    public void onPostExecute(String result) {
        // No onDone is sent once the task has been cancelled.
        if (this.isCancelled()) return;
        if (listener == null) return;
        this.listener.onDone(sourceList, pairList, bytesTotal, resultList, bytesDone, exception, conflictItem);
    }

    public interface TransferListener {
        void onProgress(long bytesTotal, long bytesDone, float percent);

        void onMessage(String message);

        /**
         * Receives everything setup takes back (remaining pairs, byte counts and results) plus the
         * error and the conflicting item.
         */
        void onDone(ArrayList<FileItem> srcList,
                    ArrayList<Triple<String, String, FileItem>> transferPairList,
                    long bytestotal,
                    ArrayList<FileItem> resultList,
                    long bytesProgress,
                    Exception exception,
                    FileItem conflictItem);
    }

}
