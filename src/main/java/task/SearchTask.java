package task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import app.model.FileItem;
import app.model.FileSortComparator;
import app.model.SearchFilter;

/**
 * Tree search of FilesActivitySearch (not app.task.SearchTask, the note pad's text search).
 * One run walks the folders in pendingPaths breadth first, matching each entry against filter,
 * until it has a batch of results, has run for about a second or has found maxResults; the
 * folders still to visit are handed back with the batch, and the caller starts a new task with
 * them. The root given to execute() is handed back unchanged as the starting folder.
 */
public final class SearchTask extends AsyncTask<FileItem, Integer, String> {
    /** Results per batch before handing back. */
    public static final int BATCH_SIZE = 200;
    /** Time per batch (ms) before handing back. */
    public static final long BATCH_MILLIS = 1000L;

    public SearchListener listener = null;
    public String sortOrder = "SORT_BY_NAME_ASC";
    public boolean showHidden = false;
    public SearchFilter filter = new SearchFilter();
    public ArrayList<FileItem> pendingPaths = new ArrayList<>();
    public int maxResults = 2000;

    public FileItem root = null;
    public ArrayList<FileItem> results = new ArrayList<>();
    public Exception error = null;

    @Override
    public String doInBackground(FileItem... args) {
        this.root = args.length > 0 ? args[0] : null;
        // Works on a copy and empties pendingPaths. The folders still to visit are written back to
        // it at the end, whatever happens.
        ArrayList<FileItem> queue = new ArrayList<>(pendingPaths);
        pendingPaths = new ArrayList<>();
        // re-read the filter's options, they may have changed since an earlier search
        filter.loaded = false;
        long start = System.currentTimeMillis();
        try {
            while (!queue.isEmpty()) {
                if (isCancelled() || filter.stopRequested) {
                    // Clearing the queue on a stop hands back no remaining folders, so the caller
                    // does not start another batch.
                    queue.clear();
                    break;
                }
                // Checked before each folder only, so one folder's matches can push a batch past
                // BATCH_SIZE or maxResults.
                if (results.size() >= BATCH_SIZE || results.size() >= maxResults
                        || System.currentTimeMillis() - start > BATCH_MILLIS) {
                    break;
                }
                // Taking from the front while appending sub folders at the back keeps the walk
                // breadth first.
                FileItem folder = queue.remove(0);
                ArrayList children;
                try {
                    children = folder.listChildren(showHidden);
                } catch (Exception e) {
                    // an unreadable sub folder is skipped; the start folder itself must list
                    if (folder == root) throw e;
                    continue;
                }
                if (children == null) continue;
                for (Object o : children) {
                    FileItem child = (FileItem) o;
                    boolean isFile = child.isFile();
                    // Anything that is not a file is queued and also matched, so folders can be
                    // results too.
                    if (!isFile) queue.add(child);
                    // The name is lowercased before matching, and folders are matched with size 0.
                    if (filter.matches(child.getName2().toLowerCase(), isFile, isFile ? child.getSize() : 0L)) {
                        results.add(child);
                    }
                }
            }
            // Each batch is sorted on its own. Results of separate batches are not merged into one
            // order.
            if (!"SORT_BY_NONE".equals(sortOrder) && results.size() > 1) {
                FileSortComparator comparator = new FileSortComparator();
                comparator.sortMode = sortOrder;
                Collections.sort(results, comparator);
            }
        } catch (Exception e) {
            // Any error ends the whole search. The queue is dropped, and the listener gets the
            // error with the results found so far.
            this.error = e;
            queue.clear();
        }
        pendingPaths = queue;
        return "PostExecute";
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null) {
            listener.onSearchResults(root, results, pendingPaths, error);
        }
    }

    public interface SearchListener {
        void onSearchResults(FileItem startingFolder, ArrayList<FileItem> newResults,
                             ArrayList<FileItem> remainingPaths, Exception err);
    }
}
