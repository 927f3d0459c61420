/*
 * Handles the outcome of a move request. A normal-type result just clears the list selection. Any
 * other type either reports the bundled error or reads the moved items and passes them to the
 * activity.
 */
package app.files.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.model.FileItem;

import com.quarelia.filex.FilesActivity;

import java.util.ArrayList;

public final class FilesRequestListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesRequestListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        Context ctx = activity.getApplicationContext();
        try {
            // Without a list adapter the result is dropped.
            if (activity.listAdapter == null) {
                return;
            }
            String reqType = bundle.getString("strReqConst", "");
            if (reqType.equals("strReqTypeNormalConst")) {
                activity.listAdapter.clearSelection();
            } else {
                String error = bundle.getString("strErrorConst", "");
                // A non-empty error string is thrown so it reaches the same reporting path as
                // other failures.
                if (!error.equals("")) {
                    throw new Exception(error);
                }
                ArrayList<FileItem> items = FileActionUtils.readCopyObjects(bundle, ctx, activity.connection);
                // The second argument is always null here.
                activity.onMoveResult(items, null);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, ctx, 1);
        }

    }
}
