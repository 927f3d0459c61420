package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.model.FileItem;
import smb.SmbConnection;

/**
 * Closes the open share of an SMB connection off the main thread.
 */
public final class SmbCloseTask extends AsyncTask<FileItem, Integer, String> {
    public SmbConnection connection = null;
    public CloseListener listener = null;
    public Exception error = null;

    public interface CloseListener {
        void onSmbClosed(SmbConnection connection, Exception error);
    }

    @Override
    public final String doInBackground(FileItem... params) {
        try {
            // closeShare dereferences the share, so a connection with no open share is left alone.
            if (connection != null && connection.share != null) connection.closeShare();
        } catch (Exception e) {
            Log.w("SmbCloseTask", "closing the share failed", e);
            // The failure is logged and also passed to the listener.
            error = e;
        }
        return "PostExecute";
    }

    @Override
    public final void onPostExecute(String result) {
        // Called with the connection whether or not the close succeeded.
        if (listener != null) listener.onSmbClosed(connection, error);
    }
}
