package com.quarelia.filex.Vault;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN vault: created on first use, opened again with the right PIN, refused with a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class VaultPinTest {

    @Test
    public void createThenUnlockWithPin() throws Exception {
        freshStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();

        // First use: the home screen's VAULT category opens the PIN screen in set-up mode.
        FilesVaultOperationActivityPin setup = openVault(home);
        enterPin(setup, "1357");
        AppHarness.settle();
        enterPin(setup, "1357");
        AppHarness.settle();
        assertTrue(setup.vault.hasMarker());
        // The PIN is kept for the biometric unlock, encrypted under the device key store.
        assertEquals("1357", FilesVaultOperationActivityPin.getStoredKey(setup));
        // so Settings offers the fingerprint unlock row
        View fingerprintRow = Robolectric.buildActivity(com.quarelia.filex.Settings.FileXSettingsActivity.class).setup()
                .get().findViewById(R.id.rlSettingsVault);
        assertEquals(View.VISIBLE, fingerprintRow.getVisibility());

        // Second use: a wrong PIN is refused, the right one opens the vault browser.
        FilesVaultOperationActivityPin unlock = openVault(home);
        enterPin(unlock, "2468");
        AppHarness.settle();
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertFalse(unlock.isFinishing());
        enterPin(unlock, "1357");
        AppHarness.settle();
        Intent opened = shadowOf(unlock).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FilesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("VAULT", opened.getStringExtra("STORAGE_TYPE"));
        assertEquals("1357", opened.getStringExtra("ENCRYPT_KEY"));
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void deleteKeyRemovesTypedDigitDuringSetup() throws Exception {
        freshStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();

        // The user types a wrong digit, deletes it, then sets the PIN.
        FilesVaultOperationActivityPin setup = openVault(home);
        enterPin(setup, "1");
        PinLockView keypad = setup.findViewById(R.id.pin_lock_view);
        layOut(setup);
        View last = keypad.getChildAt(keypad.getChildCount() - 1);
        assertNull(last.findViewById(R.id.number));
        last.findViewById(R.id.button).performClick();
        AppHarness.settle();
        enterPin(setup, "1357");
        AppHarness.settle();
        enterPin(setup, "1357");
        AppHarness.settle();
        assertTrue(setup.vault.hasMarker());
        assertEquals("1357", FilesVaultOperationActivityPin.getStoredKey(setup));
    }

    @Test
    public void pinSetupSurvivesTurningThePhone() throws Exception {
        freshStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        layOut(home);
        home.findViewById(R.id.llHomeVault).performClick();
        ActivityController<FilesVaultOperationActivityPin> controller = Robolectric.buildActivity(
                FilesVaultOperationActivityPin.class, shadowOf(home).getNextStartedActivity()).setup();
        AppHarness.settle();

        // The user turns the phone on the set-up PIN screen, then sets the PIN there.
        FilesVaultOperationActivityPin setup = controller.recreate().get();
        AppHarness.settle();
        TextView title = setup.findViewById(R.id.txtJalviVanViewTitle);
        assertEquals(setup.getString(R.string.vault_textview_setup_new_pin), title.getText().toString());
        enterPin(setup, "1357");
        AppHarness.settle();
        enterPin(setup, "1357");
        AppHarness.settle();
        assertTrue(setup.vault.hasMarker());
    }

    static FilesVaultOperationActivityPin openVault(SuperExploperActivity home) {
        layOut(home);
        home.findViewById(R.id.llHomeVault).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FilesVaultOperationActivityPin.class.getName(), intent.getComponent().getClassName());
        FilesVaultOperationActivityPin activity =
                Robolectric.buildActivity(FilesVaultOperationActivityPin.class, intent).setup().get();
        AppHarness.settle();
        return activity;
    }

    /** The mounted storage, emptied (Robolectric keeps it from the tests run before in the same JVM). */
    public static File freshStorage() throws java.io.IOException {
        File storage = AppHarness.mountStorage();
        File[] children = storage.listFiles();
        if (children != null) {
            for (File child : children) {
                try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(child.toPath())) {
                    walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
        }
        return storage;
    }

    /** Lays the window out at a phone's size, so lists bind their rows. */
    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
    }

    /** Taps the keypad's digit keys of the PIN screen shown. */
    static void enterPin(FilesVaultOperationActivityPin activity, String pin) {
        for (char c : pin.toCharArray()) {
            PinLockView keypad = activity.findViewById(R.id.pin_lock_view);
            layOut(activity);
            View key = null;
            for (int i = 0; i < keypad.getChildCount() && key == null; i++) {
                View child = keypad.getChildAt(i);
                TextView number = child.findViewById(R.id.number);
                if (number != null && number.getText().toString().equals(String.valueOf(c))) {
                    key = child.findViewById(R.id.button);
                }
            }
            assertNotNull("key " + c, key);
            key.performClick();
        }
    }
}
