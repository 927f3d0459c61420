/*
 * Handles a new-item result. It rebuilds the created item from the bundle's JSON, attaches the
 * activity's context and connection, and passes it to the activity as an update with an empty
 * name.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

import com.quarelia.filex.FilesActivity;

import org.json.JSONObject;

public final class FilesNewItemResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesNewItemResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        String newObjStr;
        try {
            bundle.getString("strSkyObjOp", "");
            // A missing JSON key defaults to an empty string, which fails to parse below.
            newObjStr = bundle.getString("strDestObjJSONConst", "");
        } catch (Exception ex) {
            ErrorReporter.report(ex, activity.getApplicationContext(), 1);
            return;
        }
        // Parse and update failures are swallowed without reporting, unlike bundle read failures
        // above.
        try {
            FileItem destObj = FileItemFactory.fromJson(new JSONObject(newObjStr));
            destObj.context = activity.getApplicationContext();
            destObj.info = activity.connection;
            activity.onItemUpdated(destObj, "");
        } catch (Exception unused) {
        }
    }
}
