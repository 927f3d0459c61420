/*
 * Handles fragment results for the photo activity. A request type of strReqTypeNormalConst only
 * reloads photoAdapter. Any other type is treated as a delete result, which is either reported as
 * an error or handed to activity.handleDeleteResult with the file items read from the bundle.
 */
package photo.display;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;

import app.files.ui.FileActionUtils;
import app.model.FileItem;

import com.quarelia.filex.PhotoDisplay.PhotoActivity;

import errors.ErrorReporter;

import java.util.ArrayList;

/**
 * Listener for results of requests
 *
 */

public final class PhotoRequestResultListener implements FragmentResultListener {


    public final PhotoActivity activity;

    public PhotoRequestResultListener(PhotoActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        Context ctx = activity.getApplicationContext();

        try {
            if(activity.photoAdapter == null) return;

            // A missing type reads as the empty string and so goes down the delete-result branch.
            String requestType = bundle.getString("strReqConst", "");
            if(requestType.equals("strReqTypeNormalConst")) {
                activity.photoAdapter.reload();
            } else {
                String remoteDeleteError = bundle.getString("strErrorConst", "");
                if (!remoteDeleteError.equals("")) {
                    // Throwing routes the error text through the catch, so ErrorReporter reports
                    // it rather than it being shown directly.
                    throw new Exception(remoteDeleteError);
                } else {
                    ArrayList<FileItem> allSourceFiles = FileActionUtils.readCopyObjects(bundle, ctx, null);
                    activity.handleDeleteResult(allSourceFiles, null);
                }
            }


        } catch (Exception e) {
            ErrorReporter.report(e, ctx, Toast.LENGTH_LONG);
        }

    }


}
