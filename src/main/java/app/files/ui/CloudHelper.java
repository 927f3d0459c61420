/*
 * Two cloud helpers keyed by a cloud id. One starts a background task with the saved credentials
 * for that id; the other builds a cloud account client from the stored access and refresh tokens.
 * Failures in the client lookup come out as unchecked rethrows of the original throwable, so
 * callers see the real exception type without a checked declaration.
 */
package app.files.ui;
import androidx.activity.CloudStore;
import app.util.SmbHostStore;

import android.content.Context;
import android.os.AsyncTask;


import androidx.biometric.DropboxClients;

import com.quarelia.filex.R;

import java.util.ArrayList;

import app.model.FileItem;
import app.model.ItemLabel;
import app.task.NoteSettingsDialog;
import app.util.AppUtils;
import smb.SmbCredentials;

public final class CloudHelper {
    public static void uploadToCloud(Context context, NoteSettingsDialog.ConnectListener connectListener, String cloudId) {
        // The task is started with an empty item array.
        FileItem[] fileItemArr = (FileItem[]) new ArrayList().toArray(new FileItem[0]);
        // Credentials come from the saved host list, searched by cloud id. The task gets whatever
        // find returns.
        SmbCredentials credentials = SmbHostStore.find(cloudId, SmbHostStore.load(context));
        NoteSettingsDialog task = new NoteSettingsDialog();
        task.listener = connectListener;
        task.credentials = credentials;
        task.idType = "CLOUD_ID";
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileItemArr);
    }

    public static ItemLabel createDropboxClient(Context context, String cloudId) {
        try {
            String appName = context.getResources().getString(R.string.app_name);
            CloudAccount accountInfo = CloudStore.findAccount(context, cloudId);
            if (accountInfo != null) {
                // The client identifier is the app name, a slash, and the version name, for
                // example "Name/1.2".
                return DropboxClients.createAccount(appName + "/" + AppUtils.getAppVersionName(context), accountInfo.accessToken, cloudId, accountInfo.refreshToken);
            }
            throw new Exception("Error retrieving dropbox configuration");
        } catch (Throwable thrown) {
            // A missing account and any lookup error both leave here unwrapped. Callers must be
            // ready for checked exceptions even though none is declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // sees the method end.
        throw (T) thrown;
    }

}
