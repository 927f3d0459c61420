/*
 * Rebuilds the destination file item of a finished operation from a fragment result and passes it
 * to the search activity's refresh. A failure while reading the bundle is reported, and a
 * destination that cannot be parsed is ignored.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivitySearch;

import org.json.JSONObject;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

public final class FolderResultListener implements FragmentResultListener {
    public final FilesActivitySearch search;

    @Override
    public final void onFragmentResult(String resKey, Bundle bundle) {
        // Serves both as the default for missing keys and as the op string passed to
        // refreshResultItem; it is never reassigned, so that call always receives an empty string.
        String opStr = "";
        String destJSONStr;
        try {
            bundle.getString("strSkyObjOp", opStr);
            destJSONStr = bundle.getString("strDestObjJSONConst", opStr);
        } catch (Exception localException) {
            ErrorReporter.report(localException, this.search.getApplicationContext(), 1);
            return;
        }
        try {
            FileItem fi = FileItemFactory.fromJson(new JSONObject(destJSONStr));
            fi.context = this.search.getApplicationContext();
            FilesActivitySearch bundle2 = this.search;
            fi.info = bundle2.storageConnection;
            bundle2.refreshResultItem(fi, opStr);
        } catch (Exception e1) {
            // a result that cannot be parsed is ignored
        }
    }

    public FolderResultListener(FilesActivitySearch this2) {
        this.search = this2;
    }
}
