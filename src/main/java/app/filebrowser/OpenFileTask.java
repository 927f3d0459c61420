/*
 * Second step after the new-database dialog: it registers the newly created file with the
 * activity, then closes the dialog.
 */
package app.filebrowser;

import com.quarelia.filex.FilesActivity;

import app.model.FileItem;
import app.factory.FileItemFactory;

public final class OpenFileTask implements Runnable {
    public final NewDatabaseDialog dialog;

    public OpenFileTask(NewDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final FilesActivity activity = dialog.activity;
        if (activity != null) {
            try {
                // The path comes from NewDatabaseDialog's static currentDir and newDbName, so both
                // must still hold the new database's values when this runs. The size is set to
                // 10000 before onItemUpdated receives the item.
                FileItem newFile = FileItemFactory.fromPath(
                        NewDatabaseDialog.currentDir + "/" + NewDatabaseDialog.newDbName, "LOCAL_FILE");
                newFile.setSize(10000L);
                activity.onItemUpdated(newFile, "");
            } catch (Exception e) {
            }
        }
        // Exceptions are swallowed, and the dialog is dismissed even when the activity is null or
        // the update failed.
        dialog.dismiss();
    }
}
