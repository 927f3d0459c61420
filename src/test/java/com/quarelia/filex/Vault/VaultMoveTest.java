/*
 * Moves a file into the vault through the file browser and checks it end to end. A PIN is set on
 * the vault first; the move is then started from the browser's selection, unlocked with the same
 * PIN, and pasted into the vault screen. Afterwards the original is gone, its name shows in the
 * vault list, and no file under the vault directory holds the plaintext or the name, yet opening
 * it from the vault yields a readable copy. Each screen is built from the intent the previous one
 * recorded.
 */
package com.quarelia.filex.Vault;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Move to vault: a file moved in is kept encrypted on disk, shows in the vault list and opens decrypted. */
@RunWith(RobolectricTestRunner.class)
public class VaultMoveTest {

    @Test
    public void movedFileIsEncryptedInVault() throws Exception {
        File storage = VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        File secret = new File(storage, "secret.pdf");
        secret.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(secret)) {
            out.write("my bank pin is 4321".getBytes(StandardCharsets.UTF_8));
        }
        SuperExploperActivity home = AppHarness.startHome();
        FilesVaultOperationActivityPin setup = VaultPinTest.openVault(home);
        // The PIN is entered twice on the setup screen, with a settle after each entry.
        VaultPinTest.enterPin(setup, "1357");
        AppHarness.settle();
        VaultPinTest.enterPin(setup, "1357");
        AppHarness.settle();

        VaultPinTest.layOut(home);
        home.findViewById(R.id.llHomeTopListStorage).performClick();
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        VaultPinTest.layOut(files);
        View row = com.quarelia.filex.MediaPlayer.MediaPlayerActivityTest.findRow(files.getWindow().getDecorView(), "secret.pdf");
        assertNotNull(row);
        // The long click selects the row, so the more-options action acts on secret.pdf.
        row.performLongClick();
        // The "Move to vault" entry of the selection's more-options sheet delivers this action.
        files.onMoreOptionAction("MORE_OPTION_MOVE_TO_VAULT");

        // Moving into the vault goes through the PIN screen first, which after the right PIN
        // starts the browser with file_operation set to Move.
        Intent unlockIntent = shadowOf(files).getNextStartedActivity();
        assertEquals(FilesVaultOperationActivityPin.class.getName(), unlockIntent.getComponent().getClassName());
        FilesVaultOperationActivityPin unlock =
                Robolectric.buildActivity(FilesVaultOperationActivityPin.class, unlockIntent).setup().get();
        AppHarness.settle();
        VaultPinTest.enterPin(unlock, "1357");
        AppHarness.settle();
        Intent vaultIntent = shadowOf(unlock).getNextStartedActivity();
        assertEquals("Move", vaultIntent.getStringExtra("file_operation"));
        FilesActivity vault = Robolectric.buildActivity(FilesActivity.class, vaultIntent).setup().get();
        AppHarness.settle();
        // The paste button of the vault browser performs the pending move.
        vault.findViewById(R.id.txtFilePasteOK).performClick();
        AppHarness.settle();
        VaultPinTest.layOut(vault);

        assertFalse(secret.exists());
        assertTrue(AppHarness.shownTexts(vault.getWindow().getDecorView()).toString(),
                AppHarness.shownTexts(vault.getWindow().getDecorView()).contains("secret.pdf"));
        File vaultDir = new File(setup.vault.currentPath);
        boolean stored = false;
        // Walks the whole vault directory, skipping files whose names start with .vault_marker.
        // Every other file must hide both the plaintext digits and the original name, and at least
        // one such file must exist, so an empty vault cannot pass.
        for (File f : Files.walk(vaultDir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            if (f.isFile() && !f.getName().startsWith(".vault_marker")) {
                String onDisk = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
                assertFalse(f.getName(), onDisk.contains("4321") || f.getName().contains("secret"));
                stored = true;
            }
        }
        assertTrue(stored);

        // Opening it from the vault decrypts a readable copy.
        View vaultRow = com.quarelia.filex.MediaPlayer.MediaPlayerActivityTest.findRow(vault.getWindow().getDecorView(), "secret.pdf");
        // Advances the main looper clock by one second before the tap on the vault row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        vaultRow.performClick();
        AppHarness.settle();
        File copy = null;
        // The decrypted copy may land in storage or in the app's external files directory; both
        // are walked, missing roots are skipped, and the last file named secret.pdf is the one
        // checked.
        for (File root : new File[]{storage, vault.getExternalFilesDir(null)}) {
            if (root == null || !root.exists()) {
                continue;
            }
            for (File f : Files.walk(root.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
                if (f.isFile() && f.getName().equals("secret.pdf")) {
                    copy = f;
                }
            }
        }
        assertNotNull(copy);
        assertEquals("my bank pin is 4321", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }
}
