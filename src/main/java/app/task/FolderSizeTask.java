package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.FileItem;

/**
 * Adds up the size of the given files, walking each folder's children (hidden ones included).
 * The total, or the error, goes to the listener on the main thread.
 */
public class FolderSizeTask extends AsyncTask<FileItem, Integer, Long> {

    public FolderSizeListener listener = null;
    public ArrayList<FileItem> files = new ArrayList<>();
    public Exception error = null;

    @Override
    protected Long doInBackground(FileItem... items) {
        long total = 0;
        try {
            ArrayList<FileItem> all = new ArrayList<>();
            if (files != null) {
                all.addAll(files);
            }
            // Items passed to execute come after the files field, so an item given both ways is
            // counted twice.
            if (items != null) {
                for (FileItem item : items) {
                    all.add(item);
                }
            }
            for (FileItem item : all) {
                // A cancelled walk returns a partial total. AsyncTask then calls onCancelled
                // instead of onPostExecute.
                if (isCancelled()) {
                    break;
                }
                total += sizeOf(item);
            }
        } catch (Exception e) {
            error = e;
        }
        return total;
    }

    /** The size of a file, or the summed size of everything under a folder. */
    public long sizeOf(FileItem item) {
        if (item == null || isCancelled()) {
            return 0;
        }
        if (item.isFile()) {
            return item.getSize();
        }
        long total = 0;
        ArrayList children = item.listChildren(true);
        if (children != null) {
            for (Object child : children) {
                if (isCancelled()) {
                    break;
                }
                // Recursion depth equals folder depth.
                total += sizeOf((FileItem) child);
            }
        }
        return total;
    }

    @Override
    protected void onPostExecute(Long size) {
        if (listener != null) {
            listener.skObjsSizeReady(size == null ? 0 : size, error);
        }
    }

    public interface FolderSizeListener {
        void skObjsSizeReady(long ullSize, Exception ex);
    }
}
