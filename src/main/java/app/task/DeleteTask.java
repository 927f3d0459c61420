/*
 * Deletes a copy of a list of file items in the background, one at a time, signalling progress as
 * each item starts and handing back the deleted items at the end. The loop stops at the first
 * failure or on cancel. The failed item stays in items, and the error goes to the listener
 * together with the items removed so far. A minimum run time stretches short deletions.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.model.FileItem;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class DeleteTask
        extends AsyncTask<FileItem, Integer, String> {

    public Exception error = null;
    public DeleteListener listener = null;
    public int deletedCount = 0;
    public FileItem currentItem = null;
    public ArrayList<FileItem> items = null;
    public ArrayList<FileItem> deletedItems = new ArrayList<>();
    /**
     * Example: a run that finishes in 300 ms sleeps another 700 ms before returning.
     */
    public long minDuration = 1000; // minimum duration in millis

    /**
     * When true, each item's refresh is called instead of delete2.
     */
    public boolean permanent = false;

    public FileItem deletingItem = null;

    public void setup(ArrayList<FileItem> list, DeleteListener l) {
        // Copied so that removing finished items leaves the caller's list unchanged.
        items = new ArrayList<>(list);
        this.listener = l;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(FileItem... arg0) {
        //deleting items
        Iterator<FileItem> iter = items.iterator();
        Date date = new Date();
        while (iter.hasNext()) {
            if (this.isCancelled()) {
                Log.i("DeleteFilesAsync", "delete async cancelled");
                break;
            }
            currentItem = iter.next();
            Log.i("DeleteFilesAsync", "deleting " + currentItem.getId2());
            // The value carries no meaning; the listener is only told that another item has
            // started.
            publishProgress(0);
            try {
                deletingItem = currentItem;

                if(permanent){
                    currentItem.refresh();
                }else{
                    currentItem.delete2();
                }

                Log.i("DeleteFilesAsync", "deleted " + currentItem.getId2());
            } catch (Exception e) {
                error = new Exception(e);
                break;
            }
            // Only items that succeeded get here, so when the loop ends items holds the work left
            // undone.
            iter.remove();
            AppUtils.addOrReplaceItem(false, deletedItems, currentItem);
            deletingItem = null;
            ++deletedCount;
        }

        // check minimum time for deletion
        long time = new Date().getTime() - date.getTime();
        if (time < this.minDuration) {
            try {
                Thread.sleep(this.minDuration - time);
            } catch (Exception ex) {
                // an interrupted wait only shortens the delay
            }
        }

        return "Done";
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        if (listener == null) return;
        this.listener.onProgress();
    }

    @Override
    public void onPostExecute(String result) {
        if (listener == null) return;
        this.listener.onFinished(deletedItems, error);
    }

    public interface DeleteListener {
        void onFinished(ArrayList<FileItem> list, Exception error);

        void onProgress();
    }

}
