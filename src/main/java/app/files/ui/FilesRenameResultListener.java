/*
 * Handles a rename result. It rebuilds the renamed item from the bundle's JSON, attaches the
 * activity's context and connection, and hands the item and the new name to the activity.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

import com.quarelia.filex.FilesActivity;

import org.json.JSONObject;

public final class FilesRenameResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesRenameResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        String newName;
        String newObjStr;
        // Bundle read failures are reported and stop the handler. Later parse or update failures
        // are dropped silently.
        try {
            newName = bundle.getString("strSkyObjNewName", "");
            bundle.getString("strSkyObjOp", "");
            newObjStr = bundle.getString("strDestObjJSONConst", "");
        } catch (Exception ex) {
            ErrorReporter.report(ex, activity.getApplicationContext(), 1);
            return;
        }
        try {
            // Absent keys default to empty strings, so an empty JSON string fails to parse here
            // and the rename is ignored.
            FileItem destObj = FileItemFactory.fromJson(new JSONObject(newObjStr));
            destObj.context = activity.getApplicationContext();
            destObj.info = activity.connection;
            // The new name goes to onItemUpdated together with the rebuilt item.
            activity.onItemUpdated(destObj, newName);
        } catch (Exception unused) {
        }
    }
}
