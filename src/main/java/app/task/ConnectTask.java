/*
 * Connects, off the UI thread, to up to two storage locations given as type and path pairs. It
 * reports both resulting ItemLabels, or the exception that stopped the work, to a ConnectListener
 * on the UI thread. setup stores the Context, the listener and both pairs, and it must run before
 * execute because connect reads the context field for every backend. connect maps a type tag to a
 * backend: SMB reuses or creates an authenticated SmbConnection, GDRIVE and DROPBOX build clients
 * for the account keyed by path, and VAULT fills a config from the JSON held in path.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.files.ui.CloudAccount;
import app.model.FileItem;
import app.model.ItemLabel;
import app.factory.FileItemFactory;
import app.util.AppUtils;
import smb.SmbConnection;
import smb.SmbCredentials;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMBApiException;

public final class ConnectTask extends AsyncTask<FileItem, Integer, String>{
    public String firstType, firstPath, secondType, secondPath;
    public ItemLabel firstConnection, secondConnection;
    /**
     * error keeps the exception that stopped doInBackground; context is read by every branch of
     * connect.
     */
    public Exception error; public Context context;
    public ConnectListener listener;

    public ConnectTask(){
        listener = null;
        firstType = null; firstPath = null; secondType = null; secondPath = null;
        context = null; error = null; 
        firstConnection = null; secondConnection = null;
    }

    /**
     * fT and fP are the type and path of the first location; sT and sP are those of the second.
     */
    public final void setup(Context context, ConnectListener listener, String fT, String fP, String sT, String sP){
        this.context = context; this.listener = listener;
        firstType = fT; firstPath = fP; secondType = sT; secondPath = sP;
    }

    /**
     * Only a null path skips a connection; an empty string still goes to connect. If the first
     * connect throws, the second is not attempted and secondConnection stays null.
     */
    @Override public final String doInBackground(FileItem[] params){
        try{
            /// First connection
            if(firstPath != null) firstConnection = connect(firstType, firstPath);

            /// Second connection
            if(secondPath != null) secondConnection = connect(secondType, secondPath);
        }catch(Exception ex){ error = ex; }
        return "PostExecute";
    }

    public final ItemLabel connect(String type, String path) throws Exception{
        ItemLabel connection = null;
        if(type.equals("SMB")){
            // A connection the shared config already holds for this path is reused without logging
            // in again.
            SmbConnection smb = SuperExploperActivity.getSharedConfig().findSmbConnection(path);
            if(smb == null){
                new ArrayList<>();
                ArrayList existAuthList = app.util.SmbHostStore.load(context);
                // The stored profile matching path supplies the credentials, so path acts as the
                // profile key.
                SmbCredentials credentials = app.util.SmbHostStore.find(path, existAuthList);
                try{
                    smb = new SmbConnection(credentials); connection = smb;
                    // Opening the session here turns bad credentials into this task's error.
                    smb.getAuthSession();
                }catch(SMBApiException e){
                    // A logon failure is replaced by a readable message naming the user id and any
                    // trailing space; other SMB errors are rethrown unchanged.
                    if(e.getStatus() == NtStatus.STATUS_LOGON_FAILURE){
                        String message = "Authentication failed as user id '"+credentials.user+"'. Please make sure user id and password are correct.";
                        if(credentials.user.endsWith(" ")) message += "Note: user id has space at the end!!!. Is this correct?";
                        throw new Exception(message);
                    }
                    else throw e;
                }catch(Exception e){
                    throw e;
                }
            }
            else connection = smb;
        }
        else if(type.equals("GDRIVE")) connection = drive.DriveClient.buildDriveRef(context, path, context.getString(com.quarelia.filex.R.string.app_name));
        else if(type.equals("DROPBOX")){
            CloudAccount account = androidx.activity.CloudStore.findAccount(context, path);
            connection = androidx.biometric.DropboxClients.createAccount(
                    context.getResources().getString(R.string.app_name)+"/"+AppUtils.getAppVersionName(context), account.accessToken, path, account.refreshToken);
        }
        else if(type.equals("VAULT")){
            // path must be a JSON object with all four keys; a missing key makes getString throw,
            // and that exception lands in error.
            JSONObject json = new JSONObject(path);
            VaultConfig config = FileItemFactory.getVaultConfig(context);
            config.encryptKey = json.getString("ENCRYPT_KEY");
            config.masterKdf = json.getString("master_p");
            config.masterCipher = json.getString("master_a");
            config.masterMode = json.getString("master_c");
            connection = config;
        }
        // Null for an unrecognized type.
        return connection;
    }

    @Override public final void onPostExecute(String result){
        // Runs on the UI thread; the listener gets both labels even when error is set, and either
        // label may be null.
        if(listener != null) listener.onConnectResult(firstConnection, secondConnection, error);
    }

    public interface ConnectListener {
        void onConnectResult(ItemLabel firstConnection, ItemLabel secondConnection, Exception error);
    }
}
