/*
 * Handles a fragment result for the full-screen photo activity. An error string in the bundle is
 * shown as a toast; otherwise the file items read from the bundle are passed to
 * activity.onFilesDeleted. The requestKey is not examined.
 */
package photo.display;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;

import app.files.ui.FileActionUtils;
import app.model.FileItem;

import com.quarelia.filex.PhotoDisplay.PhotoFullScreenActivity;

import errors.ErrorReporter;

import java.util.ArrayList;

/**
 * Listener for results of requests
 * This is used to update the activity after a successful requests
 *
 */

public final class PhotoFullScreenResultListener implements FragmentResultListener {


    public final PhotoFullScreenActivity activity;

    public PhotoFullScreenResultListener(PhotoFullScreenActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        Context ctx = activity.getApplicationContext();

        try {

            // Without a pager adapter the result is dropped.
            if (activity.pagerAdapter == null) return;

            // A missing key defaults to the empty string, which takes the success branch.
            String remoteDeleteError = bundle.getString("strErrorConst", "");
            if (!remoteDeleteError.equals("")) {
                Toast.makeText(ctx, remoteDeleteError, Toast.LENGTH_LONG).show();
            } else {
                ArrayList<FileItem> allSourceFiles = FileActionUtils.readCopyObjects(bundle, ctx, null);
                activity.onFilesDeleted(allSourceFiles, null);
            }






        } catch (Exception e) {
            // Any exception from reading or handling the result is reported with a long toast
            // instead of propagating.
            ErrorReporter.report(e, ctx, Toast.LENGTH_LONG);
        }





    }


}
