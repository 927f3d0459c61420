/*
 * Handles a paste result. It reads the copied items and the destination folder JSON from the
 * bundle, attaches the activity's context and connection to each, and passes them to the
 * activity's paste handler. Any failure is reported.
 */
package app.files.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

import com.quarelia.filex.FilesActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FilesJsonResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesJsonResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        try {
            Context ctx = activity.getApplicationContext();
            ArrayList<FileItem> items = FileActionUtils.readCopyObjects(bundle, ctx, activity.connection);
            // A missing destination key yields an empty string, which the JSONObject constructor
            // rejects, so the failure is reported below.
            String destObjStr = bundle.getString("strDestParentConst", "");
            FileItem destObj = FileItemFactory.fromJson(new JSONObject(destObjStr));
            destObj.context = activity.getApplicationContext();
            destObj.info = activity.connection;
            // Each item gets the same context and connection as the destination before the paste
            // runs.
            for (FileItem item : items) {
                item.context = activity.getApplicationContext();
                item.info = activity.connection;
            }
            activity.onItemsPasted(destObj, items);
        } catch (Exception ex) {
            ErrorReporter.report(ex, activity.getApplicationContext(), 1);
        }
    }
}
