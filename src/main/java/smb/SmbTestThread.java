/*
 * Starts two NoteSettingsDialog tasks on the activity, an origin labelled "ORIG" and a destination
 * labelled "STORAGE_TYPE". Each gets its own SmbCredentials object holding identical values. Both
 * are launched on AsyncTask's thread pool executor, so they run in parallel, and the thread
 * returns without waiting for either.
 */
package smb;

import android.os.AsyncTask;

import com.quarelia.cloud.skydrive.smb2.SmbDriveTestActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.FileItem;

import app.task.NoteSettingsDialog;

public final class SmbTestThread extends Thread {
    public final SmbDriveTestActivity activity;

    public SmbTestThread(SmbDriveTestActivity activity) {
        super("New Thread");
        this.activity = activity;
    }

    @Override
    public void run() {
        List<FileItem> list = new ArrayList<FileItem>();

        // The list is never filled, so both tasks are started with an empty item array.
        FileItem[] arr = new FileItem[list.size()];
        arr = list.toArray(arr);

        // The dialog is given the activity's inner activity reference before the credentials,
        // which must be set before execution begins.
        this.activity.originDrive = new NoteSettingsDialog();
        this.activity.originDrive.activity = this.activity.activity;

        SmbCredentials smbCred = new SmbCredentials();
        smbCred.host = "192.168.2.11";
        smbCred.domain = "domain";
        smbCred.user = "smbuser";
        smbCred.password = "PASSWORD_PLACEHOLDER";
        smbCred.path = "";

        this.activity.originDrive.credentials = smbCred;
        this.activity.originDrive.label = "ORIG";

        this.activity.originDrive.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arr);



        // The second credentials object is separate from the first, so changes made by one task
        // cannot alter the other's login fields.
        SmbCredentials smb2Cred = new SmbCredentials();
        smb2Cred.host = "192.168.2.11";
        smb2Cred.domain = "domain";
        smb2Cred.user = "smbuser";
        smb2Cred.password = "PASSWORD_PLACEHOLDER";
        smb2Cred.path = "";



        this.activity.destDrive = new NoteSettingsDialog();
        this.activity.destDrive.activity = this.activity.activity;


        this.activity.destDrive.credentials = smb2Cred;

        this.activity.destDrive.label = "STORAGE_TYPE";
        this.activity.destDrive.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,arr);
    }
}
