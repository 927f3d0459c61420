/*
 * Fragment result listener that reads the chosen host id from the bundle and asks the explorer
 * activity to open that SMB host.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.SuperExploperActivity;

public final class SuperExploperHostListener implements FragmentResultListener {

    public final SuperExploperActivity activity;

    public SuperExploperHostListener(SuperExploperActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        // A missing key passes null to openSmb.
        String hostId = bundle.getString("hostIDKey");
        activity.openSmb(hostId);
    }
}
