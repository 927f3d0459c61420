/*
 * Fragment result listener that turns an OK answer from a dialog into a feedback email. The text
 * is the header, the device info from AppUtils.getDeviceInfo and an optional footer, passed as the
 * header of sendFeedbackEmail with logs attached.
 */
package app.util;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

public final class FeedbackResultListener implements FragmentResultListener {
    public final String header;
    public final FragmentActivity activity;
    public final String footer;

    public FeedbackResultListener(String header, FragmentActivity activity, String footer) {
        this.header = header;
        this.activity = activity;
        this.footer = footer;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle res) {
        // A missing op defaults to "", so any result other than OK sends nothing.
        String op = res.getString("strSkyObjOp", "");

        if (op.equals("OPTION_SHOW_INFO_OK")) {
            String msg = header + "\n" + AppUtils.getDeviceInfo(activity);

            // A null or empty footer is left out.
            if (footer != null && !footer.equals(""))
                msg += "\n" + footer + "\n";

            AppUtils.sendFeedbackEmail(msg, activity, true);
        }
    }
}
