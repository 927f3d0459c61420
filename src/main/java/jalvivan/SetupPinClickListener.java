package jalvivan;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quarelia.filex.Settings.FileXSettingsActivity;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;

/**
 * On a click that the activity's click guard allows, turns the biometric login setting off. It
 * then puts a PinLockFragment in verify mode into the activity's main container.
 */
public final class SetupPinClickListener implements View.OnClickListener {

    public final FilesVaultOperationActivityPin activity;

    public SetupPinClickListener(FilesVaultOperationActivityPin filesVaultOperationActivityPin) {
        this.activity = filesVaultOperationActivityPin;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A blocked guard ends the click before the setting is changed.
        if (this.activity.clickGuard.isBlocked()) {
            return;
        }
        // The setting is saved before the PIN screen appears.
        FileXSettingsActivity.saveBioLoginSetting(this.activity, false);
        FilesVaultOperationActivityPin filesVaultOperationActivityPin = this.activity;
        // Passing true selects MODE_VERIFY_PIN, so the entry is checked with verifyPin instead of
        // starting new-PIN confirmation.
        PinLockFragment pinLockFragment = new PinLockFragment(filesVaultOperationActivityPin, true);
        FragmentManager supportFragmentManager = filesVaultOperationActivityPin.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(this.activity.mainContainer.getId(), pinLockFragment);
        transaction.commit();
    }
}
