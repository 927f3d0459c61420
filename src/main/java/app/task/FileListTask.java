/*
 * Lists a folder's children in the background and shows them in the files screen that is its
 * listener. Without a deep filter, the folder returns its own filtered and sorted children. With
 * one, each run reads the children of the folders in deepFolders, adds the matches to files and
 * queues subfolders for the next level. So one run advances the search by one level. On completion
 * the activity's listTask is cleared, the list becomes its filter cache, and either the items or
 * an error toast is shown.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import errors.ErrorReporter;
import app.files.ui.FileListAdapter;
import app.model.FileItem;
import app.model.SearchFilter;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;

import java.util.ArrayList;

public final class FileListTask
        extends AsyncTask<FileItem, Integer, String> {
    public SearchFilter filter;
    public Exception error = null;
    public FileItem folder = null;
    public ArrayList<FileItem> files = new ArrayList<>();
    public ArrayList<FileItem> progressFiles = new ArrayList<>();
    /**
     * Folders whose children the next deep pass reads; in deep mode, with this empty, nothing new
     * is listed.
     */
    public ArrayList<FileItem> deepFolders = new ArrayList<>();
    public FileListListener listener = null;
    public boolean showHidden = false;
    /**
     * Sort key passed to filterChildren only; the deep path adds results in listing order without
     * sorting.
     */
    public String sortOrder = "SORT_BY_NAME_ASC";
    @Override
    public String doInBackground(FileItem... args) {
        try {
            // Only the first argument is used, as the folder being listed.
            this.folder = args[0];
            if ((this.filter != null) &&
                    (this.filter.options.get("DEEP")) ) {
                if ((files == null) || (files.size() == 0)) {
                    files = new ArrayList<>();
                }
                // search one more level below the folders collected so far
                if ((deepFolders != null) && (deepFolders.size() != 0)) {
                    ArrayList<FileItem> children = new ArrayList<>();
                    for (FileItem deepFolder : deepFolders) {
                        // The children of every queued folder are gathered before the queue is
                        // cleared and refilled with the next level.
                        children.addAll(deepFolder.listChildren(showHidden));
                    }
                    deepFolders.clear();
                    for (FileItem child : children) {
                        boolean isFolder = !child.isFile();
                        if (isFolder) {
                            deepFolders.add(child);
                        }
                        // Names are lower-cased before matching, with true passed for files and
                        // false for folders. A matching folder is both added to files and queued
                        // for the next level.
                        if (filter.matches(child.getName2().toLowerCase(), !isFolder, child.getSize())) {
                            files.add(child);
                        }
                    }
                }
            } else {
                this.files = this.folder.filterChildren(
                        this.filter,
                        this.showHidden,
                        this.sortOrder);
            }
        } catch (Exception e) {
            // The error is kept for onPostExecute instead of thrown; files keeps whatever it held
            // before the failure.
            this.error = e;
        }
        
        
        return "PostExecute";
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this.isCancelled()) return;
        if (listener == null) return;
        FileItem currentFolder = this.folder;
        ArrayList<FileItem> loaded = this.progressFiles;
        FilesActivity activity = (FilesActivity) this.listener;
        FileListAdapter adapter = activity.listAdapter;
        if (adapter == null) {
            try {
                activity.showItems(currentFolder, loaded, true);
            } catch (Exception e) {
                ErrorReporter.report(e, activity, 1);
            }
        } else {
            // append only the items the adapter does not show yet
            int size = adapter.items.size();
            // Example: an adapter showing 20 items and progressFiles holding 35 appends items 20
            // to 34 and announces 15 insertions at position 20.
            ArrayList<FileItem> added = new ArrayList<>(loaded.subList(size, loaded.size()));
            FileListAdapter current = activity.listAdapter;
            int start = current.items.size();
            current.appendItems(added);
            current.notifyItemRangeInserted(start, added.size());
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (this.listener == null) return;
        FileItem currentFolder = this.folder;
        ArrayList<FileItem> loaded = this.files;
        Throwable listError = this.error;
        FilesActivity activity = (FilesActivity) this.listener;
        // On SMB storage the search button is hidden at the root path "/" and shown in every other
        // folder.
        if (activity.storageType.equals("SMB")) {
            ImageView view = (ImageView) activity.findViewById(R.id.imgFilesTopBarSearchItems);
            if (currentFolder.getId2().equals("/")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        activity.listTask = null;
        if (listError != null) {
            // A failed load clears the cached list and stops the progress bar before the message
            // is shown.
            activity.filterCache = null;
            activity.progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, listError.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            // The path bar is built here only if none exists yet, so the user still sees where the
            // failed folder is.
            if (activity.pathAdapter == null) {
                activity.updatePathBar(currentFolder);
            }
        } else {
            activity.filterCache = loaded;
            try {
                activity.showItems(currentFolder, loaded, false);
                // pathBarReady keeps later loads from rebuilding the path bar.
                if (!activity.pathBarReady) {
                    activity.updatePathBar(currentFolder);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, activity, 1);
            }
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.listTask = null;
        }
    }


    public interface FileListListener {
    }

}
