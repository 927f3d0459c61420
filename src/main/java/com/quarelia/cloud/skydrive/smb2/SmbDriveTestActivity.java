/*
 * Tests connections to two drives. onCreate starts an SmbTestThread with this activity, and
 * connection outcomes come back through onConnectResult. Each outcome is stored in the origin or
 * destination slot by its id, and the activity finishes itself once both slots hold a connection.
 */
package com.quarelia.cloud.skydrive.smb2;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.task.NoteSettingsDialog;

import smb.SmbConnection;
import smb.SmbCredentials;
import smb.SmbTestThread;

public class SmbDriveTestActivity extends FragmentActivity implements NoteSettingsDialog.ConnectListener
{
    public SmbDriveTestActivity activity = this;

    public NoteSettingsDialog originDrive = null;
    public SmbConnection originResult = null;

    public NoteSettingsDialog destDrive = null;
    public SmbConnection destResult = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        new SmbTestThread( this ).start();
    }

    /**
     * Results tagged "ORIG" fill the origin slot and every other id fills the destination slot.
     * Only the result decides completion, and the credentials and exception arguments are not
     * read. A null result leaves its slot empty and keeps the screen open, while a repeated id
     * overwrites its earlier result.
     */
    @Override
    public void onConnectResult(String id, SmbConnection result, SmbCredentials creds, Exception e)
    {
        if(id.equals("ORIG"))
            originResult = result;
        else
            destResult = result;

        if(originResult != null && destResult != null) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
