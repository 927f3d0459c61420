/*
 * Runs an ItemLoader off the UI thread and hands its result to a callback on the UI thread.
 * doInBackground ignores its arguments and fills either items or error, then onPostExecute passes
 * both, with the loader, to listener. dataSource must be set before execute.
 */
package app.mediastore;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.FileItem;

public final class ItemListTask extends AsyncTask<FileItem,Integer,String>
{
    /**
     * Stays null on success; on failure items keeps its initial empty list.
     */
    public Exception error = null;
    public ArrayList<FileItem> items = new ArrayList<>();
    public ItemListCallback listener = null;

    public ItemLoader dataSource = null;

    @Override
    protected String doInBackground(FileItem... mediaFiles)
    {
        try {
            this.items = dataSource.loadItems();
        } catch (Exception e) {
            this.error = e;
        }
        return "PostExecute";
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (this.listener != null) {
            this.listener.onItemsLoaded(this.dataSource, this.items, this.error);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... integers)
    {
    }

    public interface ItemListCallback
    {
        void onItemsLoaded(ItemLoader dataSource,
                           ArrayList<FileItem> items,
                           Exception error);
    }
}
