/*
 * Checks that a vault in the older password format opens the password login screen and unlocks
 * only with its password. The test writes a marker file under a password at the vault config's
 * current path before the home screen starts, so the marker is on storage when the vault entry is
 * tapped. A wrong password starts nothing and shows an error. The right one starts the vault file
 * browser with that password as its key. Storage reset and window layout come from VaultPinTest's
 * helpers.
 */
package com.quarelia.filex.Vault;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.factory.FileItemFactory;
import app.task.VaultConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A password vault (made by an earlier version, ".vault_marker") opens with its password only. */
@RunWith(RobolectricTestRunner.class)
public class VaultPasswordTest {

    @Test
    public void passwordVaultOpensWithItsPassword() throws Exception {
        // Empties the mounted storage so that no marker left by an earlier test in the same JVM
        // decides which vault screen opens.
        VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        VaultConfig legacy = FileItemFactory.getVaultConfig(RuntimeEnvironment.getApplication());
        // Sets the key derivation, cipher and mode of the older format on the config before the
        // marker is written with them.
        legacy.masterKdf = "PBKDF2WithHmacSHA256";
        legacy.masterCipher = "AES";
        legacy.masterMode = "AES/CBC/PKCS5Padding";
        legacy.encryptKey = "summer2024";
        // The marker is saved under the same password that encryptKey holds, and the
        // right-password step below types that same value.
        legacy.saveConfig(legacy.currentPath + "/.vault_marker", "summer2024");
        SuperExploperActivity home = AppHarness.startHome();

        // Measures the home window at phone size so the vault entry can be clicked.
        VaultPinTest.layOut(home);
        home.findViewById(R.id.llHomeVault).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A password vault routes to FilesVaultOperationActivity, not to the PIN screen that
        // VaultPinTest expects.
        assertEquals(FilesVaultOperationActivity.class.getName(), intent.getComponent().getClassName());
        FilesVaultOperationActivity login = Robolectric.buildActivity(FilesVaultOperationActivity.class, intent).setup().get();
        AppHarness.settle();
        EditText password = login.findViewById(R.id.pinEdtVault1);

        password.setText("winter2024");
        login.findViewById(R.id.txtVaultNext).performClick();
        AppHarness.settle();
        // A wrong password starts no activity and puts lockfile_error1 into the info text.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.lockfile_error1),
                ((TextView) login.findViewById(R.id.txtVaultInfo)).getText().toString());

        password.setText("summer2024");
        login.findViewById(R.id.txtVaultNext).performClick();
        AppHarness.settle();
        // The same text field and next button are reused, so the second attempt runs on the screen
        // that just refused the first.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FilesActivity.class.getName(), opened.getComponent().getClassName());
        // The browser learns from its extras that it shows vault storage and which key decrypts
        // it; the key is the typed password itself.
        assertEquals("VAULT", opened.getStringExtra("STORAGE_TYPE"));
        assertEquals("summer2024", opened.getStringExtra("ENCRYPT_KEY"));
    }
}
