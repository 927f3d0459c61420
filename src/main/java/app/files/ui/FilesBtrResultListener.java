/*
 * Dispatches bottom-sheet results on the BTR_RES_TYPE key. Display mode and sort mode strings go
 * to the activity's setters. The add-file-or-folder choice opens the new-item dialog, and the
 * database choice opens a new-database dialog rooted at the listed folder. Unknown types are
 * ignored.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.filebrowser.NewDatabaseDialog;

import com.quarelia.filex.FilesActivity;

import java.util.Objects;

public final class FilesBtrResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesBtrResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        try {
            String resType = bundle.getString("BTR_RES_TYPE");
            // A missing type key gives null, so equals throws. The empty catch swallows that and
            // the result is dropped.
            if (resType.equals("BTR_OP_DISPLAY_TYPE")) {
                String displayModeInt = bundle.getString("BTR_RES_STR");
                activity.setDisplayMode(displayModeInt);
            } else if (resType.equals("BTR_OP_ADD_FILE_OR_FODLER")) {
                // getBoolean returns false when the key is absent. The value is boxed before it is
                // passed on.
                Boolean isFile = bundle.getBoolean("BTR_RES_BOOL");
                activity.showNewFileDialog(isFile);
            } else if (resType.equals("BTR_OP_ADD_SQLITEDB")) {
                Objects.requireNonNull(activity);
                NewDatabaseDialog dialog = new NewDatabaseDialog();
                dialog.activity = activity;
                // The static currentDir is set before show so the dialog can read the listed
                // folder's path. It is shared by every dialog instance.
                NewDatabaseDialog.currentDir = activity.listAdapter.currentItem.getFilePath();
                dialog.show(activity.getSupportFragmentManager(), "dialog_new_db");
            } else if (resType.equals("BTR_OP_SORT_TYPE")) {
                String sortModeInt = bundle.getString("BTR_RES_STR");
                activity.setSortMode(sortModeInt);
            }
        } catch (Exception unused) {
        }
    }
}
