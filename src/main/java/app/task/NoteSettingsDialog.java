package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMBApiException;

import app.model.FileItem;
import smb.SmbConnection;
import smb.SmbCredentials;

/**
 * Opens an authenticated SMB session for one set of credentials off the main thread and hands the
 * connection back through ConnectListener.onConnectResult. (Callers also knew it as SmbConnectTask.)
 * The id passed back is whichever of label/tag/idType/extraKey/storageType the caller set.
 */
public final class NoteSettingsDialog extends AsyncTask<FileItem, Integer, String> {
    public SmbCredentials credentials = null;
    public ConnectListener listener = null;
    public ConnectListener callback = null;
    public Activity activity = null;
    public String label = null;
    public String tag = null;
    public String idType = null;
    public String extraKey = null;
    public String storageType = null;

    public SmbConnection connection = null;
    public Exception error = null;

    public interface ConnectListener {
        void onConnectResult(String id, SmbConnection connection, SmbCredentials credentials, Exception error);
    }

    /** The first id the caller set, in the order label, tag, idType, extraKey, storageType. */
    public final String getResultId() {
        if (label != null) return label;
        if (tag != null) return tag;
        if (idType != null) return idType;
        if (extraKey != null) return extraKey;
        return storageType;
    }

    @Override
    public final String doInBackground(FileItem... params) {
        SmbConnection smb = null;
        try {
            smb = new SmbConnection(credentials);
            smb.getAuthSession();
            // The connection is set only once the session is authenticated, so any error comes
            // back with a null connection.
            connection = smb;
        } catch (SMBApiException e) {
            // Only a logon failure gets the readable message; other SMB statuses are passed on as
            // they are.
            if (e.getStatus() == NtStatus.STATUS_LOGON_FAILURE) {
                String message = "Authentication failed as user id '" + credentials.user + "'. Please make sure user id and password are correct.";
                // A trailing space in the user id is pointed out because it cannot be seen in the
                // message.
                if (credentials.user != null && credentials.user.endsWith(" ")) message += "Note: user id has space at the end!!!. Is this correct?";
                error = new Exception(message, e);
            } else {
                error = e;
            }
        } catch (Exception e) {
            error = e;
        }
        return "PostExecute";
    }

    @Override
    public final void onPostExecute(String result) {
        // listener takes precedence over callback, and activity is tried only when both are null.
        ConnectListener target = listener != null ? listener : callback;
        // Callers that only set the activity (the SMB test screen) are answered through it.
        if (target == null && activity instanceof ConnectListener) target = (ConnectListener) activity;
        // With no listener found the result is dropped.
        if (target != null) target.onConnectResult(getResultId(), connection, credentials, error);
    }
}
