/*
 * Rebuilds a renamed file item from a fragment result and hands it, with its new name, to the
 * search activity's refresh. Missing keys read as empty strings. A failure while reading the
 * bundle is reported, but item JSON that cannot be parsed is silently ignored.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivitySearch;

import org.json.JSONObject;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

public final class FilesSearchResultListener implements FragmentResultListener {
    public final FilesActivitySearch search;

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        FilesActivitySearch value = this.search;
        String string;
        String outstr;
        try {
            string = bundle.getString("strSkyObjNewName", "");
            bundle.getString("strSkyObjOp", "");
            // An empty or malformed JSON string makes the JSONObject constructor throw, which
            // lands in the silent catch below.
            outstr = bundle.getString("strDestObjJSONConst", "");
        } catch (Exception localException) {
            ErrorReporter.report(localException, value.getApplicationContext(), 1);
            return;
        }
        try {
            FileItem fi = FileItemFactory.fromJson(new JSONObject(outstr));
            fi.context = value.getApplicationContext();
            // The context and storage connection are attached before refreshResultItem, so the
            // rebuilt item uses the search screen's connection.
            fi.info = value.storageConnection;
            value.refreshResultItem(fi, string);
        } catch (Exception localException) {
            // a result that cannot be parsed is ignored
        }
    }

    public FilesSearchResultListener(FilesActivitySearch search) {
        this.search = search;
    }
}
