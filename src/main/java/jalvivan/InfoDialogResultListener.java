/*
 * Reacts to a fragment result by opening the files screen, but only when the bundle's operation
 * string equals the show-info OK value.
 */
package jalvivan;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

public final class InfoDialogResultListener implements FragmentResultListener {

    public final FilesVaultOperationActivity activity;

    @Override // androidx.fragment.app.FragmentResultListener
    public final void onFragmentResult(String key, Bundle bundle) {
        // A missing key defaults to an empty string, so equals never runs on null.
        if (bundle.getString("strSkyObjOp", "").equals("OPTION_SHOW_INFO_OK")) {
            this.activity.openFilesActivity();
        }
    }

    public InfoDialogResultListener(FilesVaultOperationActivity activity) {
        this.activity = activity;
    }
}
