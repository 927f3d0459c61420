/*
 * Computes storage statistics off the UI thread and shows them in a FilesCleanupDialog.
 * doInBackground configures a MediaStoreLoader for the primary volume and stores the result of
 * getStorageStats in stats, or the exception in error. onPostExecute then updates the dialog,
 * which listener must be. It clears the dialog's scanTask, hides its progress bar and shows either
 * the error or the sizes.
 */
package app.mediastore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import app.adapters.FilesCleanupDialog;
import app.localstore.MediaStoreLoader;
import app.model.FileItem;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.StorageHelper;

import java.util.HashMap;

public final class StatsTask extends AsyncTask<FileItem,Integer,String>
{
    public Context context;
    public Exception error = null;
    public StatsListener listener = null;
    /**
     * Maps a key to a pair whose second value is passed to formatFileSize; keys 0, 1 and 2 must be
     * present on success.
     */
    public HashMap<Integer, Pair<Integer, Long>> stats = null;

    @Override
    protected String doInBackground(FileItem... mediaFiles)
    {
        try {
            MediaStoreLoader loader = new MediaStoreLoader();
            loader.setVolumes(new StorageHelper().getVolumes(this.context, true));
            loader.setContext(context);
            loader.setPrimaryVolume(true);
            this.stats = loader.getStorageStats();

        } catch (Exception e) {
            Log.v("MediaStoreStatsAsync", String.valueOf(e.getLocalizedMessage()));
            this.error = e;
        }

        return "PostExecute";
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (this.listener != null) {
            HashMap<Integer, Pair<Integer, Long>> stats = this.stats;
            Throwable error = this.error;
            // The cast means listener has to be a FilesCleanupDialog; StatsListener has no
            // methods, so the dialog is updated through its fields.
            FilesCleanupDialog dialog = (FilesCleanupDialog) this.listener;
            dialog.scanTask = null;
            dialog.progressBar.setVisibility(View.INVISIBLE);
            if (error != null) {
                String message = error.getLocalizedMessage();
                dialog.errorView.setVisibility(View.VISIBLE);
                dialog.errorView.setText(message);
                AppLogger logger = dialog.cleanupCallback;
                if (logger != null) {
                    // The error is logged under tag FCD only when the dialog has a
                    // cleanupCallback.
                    logger.log("FCD", error.getLocalizedMessage());
                }
            } else {
                dialog.cleanupResults = stats;
                // Key 2 fills the video row, key 1 the photos row and key 0 the files row; only
                // each pair's second value is shown, beside the dialog's fixed labels.
                String firstSize = AppUtils.formatFileSize(stats.get(2).second.longValue());
                dialog.videoCountView.setText(dialog.videoLabel);
                dialog.videoSizeView.setText(firstSize);
                String secondSize = AppUtils.formatFileSize(stats.get(1).second.longValue());
                dialog.photosCountView.setText(dialog.photoLabel);
                dialog.photosSizeView.setText(secondSize);
                String thirdSize = AppUtils.formatFileSize(stats.get(0).second.longValue());
                dialog.filesCountView.setText(dialog.fileLabel);
                dialog.filesSizeView.setText(thirdSize);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... integers)
    {
    }

    public interface StatsListener
    {
    }
}
