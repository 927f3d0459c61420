/*
 * Handles the result of a delete operation for FilesCleanupActivity. A reported error string is
 * turned into an exception; otherwise the deleted items are rebuilt from the bundle and passed to
 * onDeleteFinished.
 */
package app.files.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import errors.ErrorReporter;
import app.model.FileItem;

import com.quarelia.filex.FilesCleanupActivity;

import java.util.ArrayList;

public final class FilesCleanupResultListener implements FragmentResultListener {
    public final FilesCleanupActivity activity;
    public FilesCleanupResultListener(FilesCleanupActivity activity){
        this.activity = activity;
    }


    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        final FilesCleanupActivity context = this.activity;
        final Context app = this.activity.getApplicationContext();
        try {
            // Without an adapter there is no list to update, so the result is dropped.
            if (context.adapter == null) {
                return;
            }
            String stringReq = result.getString("strReqConst", "");
            String strError = result.getString("strErrorConst", "");
            // Any non-empty error text is thrown so it reaches the same reporting path as other
            // failures.
            if (!strError.equals("")) {
                throw new Exception(strError);
            }

            ArrayList<FileItem> deletedObjects = FileActionUtils.readCopyObjects(result, app, null);
            context.onDeleteFinished(deletedObjects, null);

        } catch (Exception ex) {

            // Failures are reported with the application context, and onDeleteFinished is not
            // called.
            ErrorReporter.report(ex, app, 1);
            return;

        }

    }


}
