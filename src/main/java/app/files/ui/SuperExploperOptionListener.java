/*
 * Forwards a more-options choice from a fragment result to the explorer activity.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.SuperExploperActivity;

public final class SuperExploperOptionListener implements FragmentResultListener {

    public final SuperExploperActivity activity;

    public SuperExploperOptionListener(SuperExploperActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        // Any exception thrown while handling the choice is swallowed, so a failed option never
        // reaches the fragment framework.
        try {
            String res = bundle.getString("BBR_RES_OPTION");
            activity.onMoreOptionSelected(res);
        } catch (Exception ex) {
        }
    }
}
