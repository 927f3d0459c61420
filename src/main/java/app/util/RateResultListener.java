/*
 * Handles the answer to the rating dialog that AppUtils.showRatePromptIfDue shows. OK opens the
 * store page, and any other result writes "later" to the rate file unless it already counts as
 * rated.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import java.io.File;

public final class RateResultListener implements FragmentResultListener {

    public final FragmentActivity activity;
    public final String filePath;

    public RateResultListener(FragmentActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle res) {
        String op = res.getString("strSkyObjOp", "");

        if (op.equals("OPTION_SHOW_INFO_OK")) {
            AppUtils.openRatingPage(activity);
        } else {
            if (!AppUtils.isRated(filePath)) {
                Log.v("l", "was not rated, cancel clicked");
                // Rewriting the file also renews its modification time, which restarts the age
                // check before the next prompt.
                FileUtil.util_write_string("later", new File(filePath));
            }
        }
    }
}
