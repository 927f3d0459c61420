/*
 * Handles a request result for the search screen. A normal result clears the results selection.
 * Otherwise a bundled error is reported, or the returned items are read with the search activity's
 * storage connection and passed on as finished search results.
 */
package app.files.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivitySearch;

import java.util.ArrayList;

import errors.ErrorReporter;
import app.model.FileItem;

public final class SearchRequestListener implements FragmentResultListener {

    public final FilesActivitySearch activity;

    public SearchRequestListener(FilesActivitySearch a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        Context ctx = activity.getApplicationContext();
        try {
            // Without a results adapter the result is dropped.
            if (activity.resultsAdapter == null) {
                return;
            }
            String reqType = bundle.getString("strReqConst", "");
            if (reqType.equals("strReqTypeNormalConst")) {
                activity.resultsAdapter.clearSelection();
            } else {
                String error = bundle.getString("strErrorConst", "");
                // A non-empty error string is thrown so it goes through the same reporting path as
                // read failures.
                if (!error.equals("")) {
                    throw new Exception(error);
                }
                ArrayList<FileItem> items = FileActionUtils.readCopyObjects(bundle, ctx, activity.storageConnection);
                // The second argument is always null here.
                activity.onSearchFinished(items, null);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, ctx, 1);
        }

    }
}
