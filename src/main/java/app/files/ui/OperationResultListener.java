/*
 * Handles the result of a file operation started from the main activity's recent-files list. A
 * normal request only clears the selection. Any other request either raises its reported error or
 * removes the affected items from the recent adapter and refreshes the activity. Errors go to
 * ErrorReporter, except failures while removing items, which are shown as a toast.
 */
package app.files.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;

import errors.ErrorReporter;
import app.model.FileItem;

public final class OperationResultListener implements FragmentResultListener {
    public final SuperExploperActivity activity;

    public OperationResultListener(SuperExploperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        Context appctx = this.activity.getApplicationContext();
        try {
            // Without a recent adapter there is nothing to update, so the result is dropped.
            if (this.activity.recentAdapter == null) {
                return;
            }
            String op = bundle.getString("strReqConst", "");
            if (op.equals("strReqTypeNormalConst")) {
                this.activity.recentAdapter.clearSelection();
            } else {
                String error = bundle.getString("strErrorConst", "");
                // A non-empty error string is rethrown so the outer catch reports it; the items
                // are then left untouched and the orientation stays as it was.
                if (!error.equals("")) {
                    throw new Exception(error);
                }
                ArrayList<FileItem> destObj2 = FileActionUtils.readCopyObjects(bundle, appctx, null);
                SuperExploperActivity activity2 = this.activity;
                // Releases any orientation lock, letting the system choose the orientation again
                // once the operation has finished.
                activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // A null or empty list leaves the adapter unchanged.
                if (destObj2 != null && destObj2.size() > 0) {
                    try {
                        // When the counts match, every listed item was affected, so all of them
                        // are removed and the list is refreshed.
                        if (activity2.recentAdapter.getItemCount() == destObj2.size()) {
                            // every listed item was affected; the adapter is emptied
                            activity2.recentAdapter.removeItems(destObj2);
                            activity2.onRefresh();
                        } else {
                            activity2.recentAdapter.removeItems(destObj2);
                            activity2.onRefresh();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity2, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e2) {
            ErrorReporter.report(e2, appctx, 1);
        }
    }
}
