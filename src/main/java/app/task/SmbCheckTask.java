/*
 * Re-establishes the connection a saved FileItem needs (SMB, Dropbox or Drive) and checks that the
 * item still exists before the activity opens it. The caller sets file, activity and listener
 * before execute; listener must be the SuperExploperActivity, because onPostExecute casts it. For
 * Drive items the path is walked from the root folder one name at a time, and each folder id is
 * collected in pathParts, which onPostExecute passes to openFile. Any recorded error ends in a
 * toast instead.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.files.FileTasks;
import app.files.ui.CloudHelper;
import app.model.FileItem;
import app.model.ItemNotFoundException;
import app.factory.FileItemFactory;
import smb.SmbConnection;
import smb.SmbCredentials;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMBApiException;

public final class SmbCheckTask extends AsyncTask<FileItem, Integer, String>{
    public FileItem file = null;
    /**
     * Drive ids from the root down to the item; stays empty for other types.
     */
    public ArrayList<String> pathParts = new ArrayList<>();
    public Exception error = null; 
    public Activity activity = null;
    public CheckListener listener;

    @Override public final void onPreExecute(){}

    @Override public final String doInBackground(FileItem[] params) {
        Log.v("SmbConnectAndCheck", "Smb or Cloud connect and check begin");
        try { 
            SmbCredentials credentials = null;
            // Any other root type falls through without setting file.info.
            if(file.getRootType().equals("SMB")){
                try{
                    new ArrayList<>();
                    ArrayList profileList = app.util.SmbHostStore.load(activity.getApplicationContext());
                    // The stored profile matching the item's auth id is used to log in.
                    credentials = app.util.SmbHostStore.find(file.getAuthId(), profileList);
                    SmbConnection connection = new SmbConnection(credentials);
                    connection.getAuthSession();
                    file.info = connection;
                }catch(SMBApiException e){
                    // A logon failure is recorded in error but not thrown, so the existence check
                    // below still runs; any other SMB error goes to the outer catch.
                    if(e.getStatus() == NtStatus.STATUS_LOGON_FAILURE){
                        String message = "Authentication failed as user id '"+credentials.user+"'. Please make sure user id and password are correct.";
                        if(credentials.user.endsWith(" ")) message += "Note: user id has space at the end!!!. Is this correct?";
                        error = new Exception(message);
                    }
                    else throw e;
                }catch(Exception e){
                    throw e;
                }
            }
            else if(file.getRootType().equals("DROPBOX")) file.info = CloudHelper.createDropboxClient(activity.getApplicationContext(), file.getAuthId());
            else if(file.getRootType().equals("GDRIVE")) file.info = drive.DriveClient.buildDriveRef(activity, file.getAuthId(), activity.getString(com.quarelia.filex.R.string.app_name));
            
            /// Check if the file exist
            String filePath = file.getFilePath();
            // For items that are not on Drive, a null parent is taken to mean the item no longer
            // exists.
            if(!FileItemFactory.isGoogleDrive(file) && file.getParent() == null){
                error = new ItemNotFoundException(filePath+ " does not exist.");
            }
            else if(FileItemFactory.isGoogleDrive(file)){
                /// Open the root drive folder and then navigate down to the folder
                FileItem parentFile = FileTasks.createRootFolder("GDRIVE", "/", "/", file.getInfo(), file.context);
                pathParts.add(parentFile.getId2());
                ArrayList<String> paths = new ArrayList<String>();
                // Splitting /a/b gives an empty string, a and b, and removing the leading empty
                // element leaves a and b. For / alone, split returns no elements, so nothing is
                // removed.
                paths.addAll(Arrays.asList(filePath.split("/")));
                if(paths.size()>0) paths.remove(0);
                for(String path : paths){
                    ArrayList<FileItem> children = parentFile.listChildren(true);
                    FileItem child = null;
                    for(FileItem f : children){
                        // Children are matched by display name, and the first child with that name
                        // is used.
                        if(f.getName2().equals(path)) {
                            child = f; break;
                        }
                    }
                    if(child != null){
                        pathParts.add(child.getId2());
                        parentFile = child;
                    }
                    else break;
                }
                // Finding every segment yields one id per segment plus the root, so /a/b needs 3
                // ids. A missing segment breaks the loop early and fails this check.
                if(pathParts.size() != paths.size()+1) throw new Exception(file.getName2()+ " does not exist");
            }
        }catch(Exception ex){ error = ex; }
        Log.v("SmbConnectAndCheck", "Smb or cloud connect and check end");
        return "You are at PostExecute";
    }

    @Override public final void onProgressUpdate(Integer[] p){}
    @Override public final void onPostExecute(String result){
        // Throws ClassCastException if listener is not a SuperExploperActivity.
        SuperExploperActivity superActivity = (SuperExploperActivity) listener;
        if(error != null){
            Toast.makeText(superActivity.getApplicationContext(),
                    "Error opening the item: "+error.getLocalizedMessage()+" Please remove from favorite.", Toast.LENGTH_SHORT).show();
        }
        else superActivity.openFile(file, pathParts);
    }

    public interface CheckListener {}
}
