package app.task;

import android.os.AsyncTask;

import app.model.FileItem;

/**
 * Renames fileItem to newName on its storage, off the main thread. The renamed item (or the
 * error) goes to the listener on the main thread.
 */
public class RenameTask extends AsyncTask<Void, Integer, FileItem> {

    public FileItem fileItem = null;
    public String newName = null;
    public RenameListener listener = null;
    public Exception error = null;

    @Override
    protected FileItem doInBackground(Void... voids) {
        try {
            // getChild(name) renames the item in place and returns it.
            return fileItem.getChild(newName);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileItem result) {
        if (listener == null) {
            return;
        }
        // A null result without an exception still becomes an error, so the listener gets either
        // the item or an error, never both.
        if (error == null && result == null) {
            error = new Exception("Could not rename " + fileItem.getName2());
        }
        listener.finishRename(error == null ? result : null, error);
    }

    public interface RenameListener {
        void finishRename(FileItem source, Exception ex);
    }
}
