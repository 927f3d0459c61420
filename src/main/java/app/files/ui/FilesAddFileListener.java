/*
 * Handles the add-file fragment result. It rebuilds the created item from its JSON, binds it to
 * the activity's context and connection, and passes it to the activity as an update.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

import com.quarelia.filex.FilesActivity;

import org.json.JSONObject;

public final class FilesAddFileListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesAddFileListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        try {
            bundle.getString("FILE_ADD_RES_PARAM1_STR", "MORE_OPTION_NEWFILE_FOLDER");
            String newObjStr = bundle.getString("FILE_ADD_RES_PARAM2_STR");
            FileItem destObj = FileItemFactory.fromJson(new JSONObject(newObjStr));
            // Context and connection are assigned from the activity before the item is handed on.
            destObj.context = activity.getApplicationContext();
            destObj.info = activity.connection;
            // An empty name is passed; the rename listener passes a real new name through this
            // same method.
            activity.onItemUpdated(destObj, "");
        } catch (Exception ex) {
            ErrorReporter.report(ex, activity.getApplicationContext(), 1);
        }
    }
}
