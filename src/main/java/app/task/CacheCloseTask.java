/*
 * Closes an editor state on a background thread and then, on the UI thread, shuts down the notepad
 * screen that started it. doInBackground only closes the cache. onPostExecute casts the listener
 * to the notepad and cancels and clears its load, save and search tasks. For SMB storage it
 * releases the open note's connection through a separate close task, and it can also finish the
 * activity.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import errors.ErrorReporter;
import app.model.FileItem;
import app.model.ItemLabel;
import app.util.EditorState;
import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;
import smb.SmbConnection;

import java.util.ArrayList;

public final class CacheCloseTask
        extends AsyncTask<FileItem, Integer, String> {

    /**
     * When true, onPostExecute ends the notepad with RESULT_OK after the cleanup.
     */
    public boolean closeActivity;
    public CacheCloseListener listener = null;
    /**
     * Editor state to close; null skips the close step.
     */
    public EditorState cache = null;

    @Override
    public String doInBackground(FileItem... arg0) {
        Log.i("FileCacheReacerCloseAsync", "closing FileReaderCache");
        if (cache != null)
            cache.close();
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        // Without a listener all cleanup is skipped, including finishing the activity.
        if (this.listener == null) return;
        boolean closeOnComplete = this.closeActivity;
        NotePad pad = (NotePad) this.listener;
        AsyncTask task = pad.loadTask;
        // Each task is cancelled and its field cleared only if it is set and not already
        // cancelled; an already cancelled task keeps its field reference.
        if (task != null && !task.isCancelled()) {
            pad.loadTask.cancel(true);
            pad.loadTask = null;
        }
        AsyncTask task1 = pad.saveTask;
        if (task1 != null && !task1.isCancelled()) {
            pad.saveTask.cancel(true);
            pad.saveTask = null;
        }
        AsyncTask task2 = pad.searchTask;
        if (task2 != null && !task2.isCancelled()) {
            pad.searchTask.cancel(true);
            pad.searchTask = null;
        }
        if (pad.storageType.equals("SMB")) {
            FileItem file = pad.noteFile;
            if (file != null) {
                try {
                    // release the SMB connection of the edited file
                    ItemLabel info = file.getInfo();
                    ArrayList<FileItem> list = new ArrayList<>();
                    // The close task gets an empty item array, since it only needs the connection
                    // set below.
                    FileItem[] items = list.toArray(new FileItem[list.size()]);
                    SmbCloseTask closeTask = new SmbCloseTask();
                    closeTask.listener = null;
                    // The file's info is cast to SmbConnection; a failed cast lands in the catch
                    // and is reported instead of escaping onPostExecute.
                    closeTask.connection = (SmbConnection) info;
                    closeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
                } catch (Exception e) {
                    ErrorReporter.report(e, pad.getApplicationContext(), 1);
                }
            }
        }
        // Finishes the activity with RESULT_OK only when closeActivity was set.
        if (closeOnComplete) {
            pad.setResult(android.app.Activity.RESULT_OK);
            pad.finish();
            // The custom slide and fade animations replace the default finish transition.
            pad.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
        }
    }

    public interface CacheCloseListener {
    }

}
