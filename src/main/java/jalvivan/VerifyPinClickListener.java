/*
 * On a click that the click guard allows, turns the biometric login setting on and starts
 * biometric authentication with the activity's stored PIN key.
 */
package jalvivan;

import android.view.View;

import com.quarelia.filex.Settings.FileXSettingsActivity;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;

public final class VerifyPinClickListener implements View.OnClickListener {

    public final FilesVaultOperationActivityPin activity;

    public VerifyPinClickListener(FilesVaultOperationActivityPin filesVaultOperationActivityPin) {
        this.activity = filesVaultOperationActivityPin;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.activity.clickGuard.isBlocked()) {
            return;
        }
        // The setting is saved before authentication starts, whatever its outcome.
        FileXSettingsActivity.saveBioLoginSetting(this.activity, true);
        FilesVaultOperationActivityPin filesVaultOperationActivityPin = this.activity;
        filesVaultOperationActivityPin.authenticateWithBiometric(filesVaultOperationActivityPin.pinKey);
    }
}
