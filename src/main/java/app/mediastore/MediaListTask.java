/*
 * Runs a FileItemFactory's createItems off the UI thread and delivers the folders, or the caught
 * exception, to listener on the UI thread. mediaQuery and context must be set before execute; a
 * null mediaQuery ends up as a NullPointerException in error.
 */
package app.mediastore;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.factory.FileItemFactory;
import app.localstore.MediaStoreFolder;
import app.model.FileItem;

public final class MediaListTask extends AsyncTask<FileItem,Integer,String>
{
    public Exception error = null;
    /**
     * Keeps its initial empty list when createItems throws.
     */
    public ArrayList<MediaStoreFolder> items = new ArrayList<>();
    public MediaListCallback listener = null;

    public FileItemFactory mediaQuery = null;
    public Context context = null;

    @Override
    protected String doInBackground(FileItem... mediaFiles)
    {
        try {
            this.items = mediaQuery.createItems(this.context);
        } catch (Exception e) {
            this.error = e;
        }
        return "PostExecute";
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (listener != null) {
            listener.onResult(items, error);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... integers)
    {
    }

    public interface MediaListCallback
    {
        void onResult(ArrayList<MediaStoreFolder> items,
                      Exception error);
    }
}
