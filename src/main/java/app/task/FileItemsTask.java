package app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.model.FileItem;

import java.util.ArrayList;

/**
 * Resolves the content Uris of file items off the main thread (FileItem.getUri may query the media
 * store or a provider) and hands them to the listener on the main thread. With loadAll every item
 * is resolved (sharing several files); without it only the first one (opening a file).
 */
public class FileItemsTask extends AsyncTask<FileItem, Void, ArrayList<Uri>> {

    public interface TaskListener {
        /** uris holds one Uri per resolved item, in order; error is set when an item had none. */
        void onItemsLoaded(Context context, ArrayList<FileItem> items, ArrayList<Uri> uris, boolean loadAll, Exception error);
    }

    public Context context;
    public ArrayList<FileItem> items;
    public TaskListener listener;
    public boolean loadAll;
    private Exception error;

    @Override
    protected ArrayList<Uri> doInBackground(FileItem... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (FileItem file : files) {
                Uri uri = file.getUri(context);
                // A null Uri stops the loop; uris then holds only the Uris resolved before it.
                if (uri == null) {
                    throw new IllegalStateException("No content Uri for " + file.getName2());
                }
                uris.add(uri);
                // Without loadAll only files[0] is resolved. An empty array gives an empty list
                // and no error.
                if (!loadAll) {
                    break;
                }
            }
        } catch (Exception e) {
            error = e;
        }
        return uris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uris) {
        if (listener != null) {
            // items is the field set by the caller, not the varargs passed to execute.
            listener.onItemsLoaded(context, items, uris, loadAll, error);
        }
    }
}
