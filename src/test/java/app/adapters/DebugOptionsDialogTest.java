/*
 * Robolectric tests that drive DebugOptionsDialog through its option views on a home screen
 * started by AppHarness, with storage mounted and all-files access granted. The first test checks
 * three things: a start-up choice is applied on fresh starts, the none option clears it, and the
 * app-files option opens a browser on the external files folder. The second checks that confirming
 * the test-pictures dialog with blank counts starts no image task. The choose helper shows a new
 * dialog, sets its host and clicks one option.
 */
package app.adapters;

import android.content.Intent;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The debug dialog's start-up choice: the type picked there opens when the home screen next starts. */
@RunWith(RobolectricTestRunner.class)
public class DebugOptionsDialogTest {

    @Test
    public void startUpChoiceOpensAtTheNextStart() {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        // A fresh home screen with no choice made starts nothing for a result. This gives the
        // baseline the later asserts compare against.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        choose(home, R.id.txtDebugShowFileXVault);
        // The choice applies only at the next start, so a new home screen is started instead of
        // checking the current one.
        SuperExploperActivity next = AppHarness.startHome();
        ShadowActivity.IntentForResult opened = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(FilesVaultOperationActivityPin.class.getName(), opened.intent.getComponent().getClassName());

        choose(next, R.id.txtDebugShowFileXNone);
        SuperExploperActivity last = AppHarness.startHome();
        // After choosing none, the next start again opens nothing, so the earlier choice was
        // cleared.
        assertNull(shadowOf(last).getNextStartedActivityForResult());

        // "app files" browses the app's folder on the shared storage
        choose(last, R.id.txtDebugShowAppFiles);
        assertEquals(last.getExternalFilesDir(null).getPath(),
                shadowOf(last).getNextStartedActivityForResult().intent.getStringExtra("CURRENT_PATH"));
    }

    @Test
    public void createTestPicturesWithEmptyCounts() {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        choose(home, R.id.txtDebugCreatePhotos);
        TestPicturesDialog pictures = null;
        // The dialog is found by scanning the fragment manager. If it never showed, pictures stays
        // null and the click below fails with a NullPointerException.
        for (androidx.fragment.app.Fragment shown : home.getSupportFragmentManager().getFragments()) {
            if (shown instanceof TestPicturesDialog) pictures = (TestPicturesDialog) shown;
        }

        // The user taps OK without typing the counts.
        pictures.getView().findViewById(R.id.txtInfoOK).performClick();
        AppHarness.settle();
        // Blank counts must not start a picture task, so imageTask is still null after settling.
        assertNull(pictures.imageTask);
    }

    /** Opens the dialog as the drawer's Debug entry does and taps one of its options. */
    private static void choose(SuperExploperActivity home, int option) {
        DebugOptionsDialog dialog = new DebugOptionsDialog();
        // host is set by hand because the dialog is built directly and not through the drawer.
        dialog.host = home;
        dialog.show(home.getSupportFragmentManager(), "debug");
        // Settling after show is needed for getView() below to return the shown dialog's views.
        AppHarness.settle();
        dialog.getView().findViewById(option).performClick();
        AppHarness.settle();
    }
}
