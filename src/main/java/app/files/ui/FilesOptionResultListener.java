/*
 * Forwards the chosen more-options value from a bottom-sheet result to the activity.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivity;

public final class FilesOptionResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesOptionResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        try {
            // A missing key passes null to the activity. Any exception from the handler is
            // swallowed.
            String res = bundle.getString("BBR_RES_OPTION");
            activity.onMoreOptionAction(res);
        } catch (Exception unused) {
        }
    }
}
