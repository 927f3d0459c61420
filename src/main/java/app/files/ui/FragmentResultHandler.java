/*
 * Reads a fragment result bundle into a list of items, through FileActionUtils.readCopyObjects,
 * and one destination parent item, parsed from the JSON string stored under "strDestParentConst".
 * Each item gets the application context and has its info cleared, and then the activity's
 * orientation lock is released. Any exception on the way, such as malformed JSON, is passed to
 * ErrorReporter instead of propagating, and in that case the orientation stays as it was.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.SuperExploperActivity;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.model.FileItem;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FragmentResultHandler implements FragmentResultListener {
    public final SuperExploperActivity activity;

    public FragmentResultHandler(SuperExploperActivity superExploperActivity) {
        this.activity = superExploperActivity;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        try {
            ArrayList<FileItem> fileModels = FileActionUtils.readCopyObjects(bundle, this.activity.getApplicationContext(), null);
            FileItem fileModel = FileItemFactory.fromJson(new JSONObject(bundle.getString("strDestParentConst", "")));
            // The application context outlives the activity, so the items hold no reference to the
            // activity itself.
            fileModel.context = this.activity.getApplicationContext();
            fileModel.info = null;
            for (FileItem fileModel2 : fileModels) {
                fileModel2.context = this.activity.getApplicationContext();
                fileModel2.info = null;
            }
            // SCREEN_ORIENTATION_UNSPECIFIED releases any orientation lock.
            this.activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            ErrorReporter.report(e, this.activity.getApplicationContext(), 1);
        }
    }
}
