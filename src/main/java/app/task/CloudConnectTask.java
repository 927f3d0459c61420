/*
 * Connects, off the UI thread, to up to two storage locations given as type and path pairs, and
 * between the two it lists the children of rootFile and keeps those whose id is among
 * selectedNames. The caller fills the public fields (types, paths, rootFile, selectedNames,
 * params, listener) before execute. doInBackground writes the connections, results and any
 * exception into fields, and onPostExecute hands them all to the listener on the UI thread.
 * connect turns a type tag and a path into an ItemLabel; the path is the account key, or JSON for
 * VAULT.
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

public final class CloudConnectTask extends AsyncTask<FileItem, Integer, String>{
    /**
     * Each type string selects a branch in connect; a null or empty path skips that connection and
     * leaves its field null.
     */
    public String firstType, firstPath, secondType, secondPath;
    public ItemLabel firstConnection, secondConnection;
    /**
     * Starts empty, so the listener gets an empty list rather than null when nothing matches or
     * the listing throws.
     */
    public ArrayList<FileItem> results;
    public ArrayList<String> selectedNames;
    public FileItem rootFile;
    /**
     * Supplies the Context that connect reads. The array parameter of doInBackground has the same
     * name and hides this field there, but connect still reads the field.
     */
    public ContextView params;
    /**
     * Holds the exception that stopped doInBackground; once it is set, the remaining steps are
     * skipped.
     */
    public Exception error;
    public CloudConnectListener listener;

    public CloudConnectTask(){
        listener = null;
        firstType = null; firstPath = null; secondType = null; secondPath = null;
        params = null; error = null;
        firstConnection = null; secondConnection = null;
        selectedNames = null; rootFile = null;
        results = new ArrayList<FileItem>();
    }

    @Override public final String doInBackground(FileItem[] params){
        try{
            /// First connection
            // Local storage has no id to connect with, but its items are still listed.
            if(!(firstPath == null || firstPath.equals(""))) firstConnection = connect(firstType, firstPath);
            {
                // rootFile gets the first connection even when it stayed null for local storage;
                // rootFile and selectedNames are dereferenced here, so both must be set before
                // execute.
                rootFile.info = firstConnection;
                ArrayList<FileItem> children = rootFile.listChildren(true);
                for(FileItem file : children){
                    boolean contains = false;
                    // A child is kept when its getId2 equals any selected name, and the break
                    // stops at the first match, so a duplicated name still adds the child once.
                    // Example: selected [a, c] and children with ids a, b, c give results a, c in
                    // listing order.
                    for(String name : selectedNames){
                        if(name.equals(file.getId2())){
                            contains = true; break;
                        }
                    }
                    if(contains) results.add(file);
                }
            }

            /// Second connection
            if(!(secondPath == null || secondPath.equals(""))) secondConnection = connect(secondType, secondPath);
        }catch(Exception ex){ error = ex; }        
        // onPostExecute does not read this string.
        return "PostExecute";
    }

    public final ItemLabel connect(String type, String path) throws Exception{
        ItemLabel connection = null;
        Context context = params.context;
        if(type.equals("SMB")){
            // A connection the shared config already holds for this path is reused as is, with no
            // new login.
            SmbConnection smb = SuperExploperActivity.getSharedConfig().findSmbConnection(path);
            if(smb == null){
                new ArrayList<>();
                ArrayList existAuthList = app.util.SmbHostStore.load(context);
                // Otherwise the stored SMB profiles are loaded and the one matching path is used,
                // so path acts as the profile key.
                SmbCredentials credentials = app.util.SmbHostStore.find(path, existAuthList);
                try{
                    smb = new SmbConnection(credentials); connection = smb;
                    // Opening the authenticated session now makes a login failure surface as this
                    // task's error.
                    smb.getAuthSession();
                }catch(SMBApiException e){
                    // A logon failure becomes a plain Exception with a readable message that names
                    // the user id and flags a trailing space; any other SMB error propagates
                    // unchanged.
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
            // For VAULT, path is a JSON object whose four string values are copied onto the config
            // from FileItemFactory; a missing key makes getString throw, and the exception ends up
            // in error.
            JSONObject json = new JSONObject(path);
            VaultConfig config = FileItemFactory.getVaultConfig(context);
            config.encryptKey = json.getString("ENCRYPT_KEY");
            config.masterKdf = json.getString("master_p");
            config.masterCipher = json.getString("master_a");
            config.masterMode = json.getString("master_c");
            connection = config;
        }
        // Stays null for an unrecognized type.
        return connection;
    }

    @Override public final void onPostExecute(String result){
        // Runs on the UI thread; with no listener, the results and error are dropped.
        if(listener != null) listener.cloudConnectAsyncReady(firstPath, firstConnection, secondPath, secondConnection, params, results, error);
    }

    public interface CloudConnectListener {
        void cloudConnectAsyncReady(String firstPath, ItemLabel firstConnection,
                                    String secondPath, ItemLabel secondConnection,
                                    ContextView params, ArrayList<FileItem> results, Exception error);
    }
}
