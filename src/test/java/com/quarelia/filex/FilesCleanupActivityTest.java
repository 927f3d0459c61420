/*
 * Drives the storage cleanup flow end to end under Robolectric, from a storage of three files
 * sized 90000, 40000 and 60000 bytes. The first test follows the home screen's cleanup icon to the
 * dialog, then to the Files cleanup screen, selects one row, deletes it permanently and checks
 * both disk and list. The second test starts the cleanup screen directly with an intent. Both rely
 * on laying out the window before reading RecyclerView rows, because rows exist only after layout.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.adapters.FilesCleanupDialog;
import app.bottomsheet.DeleteFilesSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesCleanupActivityTest {

    /**
     * Scans the activity's support fragments in manager order and returns the first one that is an
     * instance of type, cast to it, or null when none is attached. Callers assert non-null
     * themselves, except the second test, which dereferences the result at once.
     */
    static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Home's cleanup icon sizes the storage; "Files" lists the largest files first; the chosen one is deleted. */
    @Test
    public void listsLargestFilesAndDeletesTheSelectedOne() throws Exception {
        // The three sizes are all different so that the expected largest-first order is
        // unambiguous, and the 60000-byte picture is the only file under Pictures.
        File storage = FilesActivitySearchTest.emptyStorage();
        AppHarness.grantAllFilesAccess();
        File big = FilesActivitySearchTest.write(new File(storage, "Download"), "backup.zip", 90000);
        FilesActivitySearchTest.write(new File(storage, "Documents"), "notes.txt", 40000);
        FilesActivitySearchTest.write(new File(storage, "Pictures"), "cat.jpg", 60000);

        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.imgMainCleanup).performClick();
        AppHarness.settle();
        FilesCleanupDialog dialog = shown(home, FilesCleanupDialog.class);
        assertNotNull(dialog);
        // the scan fills the photo size row: 60000 bytes of pictures
        assertEquals(app.util.AppUtils.formatFileSize(60000), dialog.photosSizeView.getText().toString());
        dialog.getView().findViewById(R.id.txtFileCleanupFilesCleanup).performClick();
        // The tap on the dialog's Files row does not open a screen under Robolectric; it only
        // records the intent, so the next activity is built by hand from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the Files cleanup button starts no screen", intent);
        assertEquals(FilesCleanupActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent so the cleanup screen receives whatever extras the dialog
        // put on it.
        FilesCleanupActivity cleanup = Robolectric.buildActivity(FilesCleanupActivity.class, intent).setup().get();
        AppHarness.settle();
        // Measuring and laying out the window makes the RecyclerView create its row views; without
        // it getChildAt and the shown texts would be empty.
        FilesActivitySearchTest.layOut(cleanup);
        RecyclerView list = cleanup.findViewById(R.id.rclCleanupGrid);
        List<String> names = AppHarness.shownTexts(list);
        // Largest first means backup.zip (90000) comes before cat.jpg (60000), which comes before
        // notes.txt (40000), so the three indices must rise in that order; the list itself is
        // printed on failure.
        assertTrue(names.toString(), names.indexOf("backup.zip") >= 0
                && names.indexOf("backup.zip") < names.indexOf("cat.jpg") && names.indexOf("cat.jpg") < names.indexOf("notes.txt"));

        // The first laid-out row holds the largest file, backup.zip, which is why big is expected
        // to be gone after the delete.
        list.getChildAt(0).findViewById(R.id.rlStorageListRow).performClick();
        assertEquals("Unselect 1", ((TextView) cleanup.findViewById(R.id.txtCleanupTopUnSelectCount)).getText().toString());
        cleanup.findViewById(R.id.txtCleanupDelete).performClick();
        AppHarness.settle();
        DeleteFilesSheet sheet = shown(cleanup, DeleteFilesSheet.class);
        assertNotNull(sheet);
        sheet.getView().findViewById(R.id.llDeletePermanently).performClick();
        AppHarness.settle();

        // Only the selected file goes: the 60000-byte picture stays on disk.
        assertFalse(big.exists());
        assertTrue(new File(storage, "Pictures/cat.jpg").exists());
        // Laid out again so the list's children reflect the adapter after the delete.
        FilesActivitySearchTest.layOut(cleanup);
        names = AppHarness.shownTexts(list);
        assertFalse(names.toString(), names.contains("backup.zip"));
    }

    /** Deleting every listed file leaves none of them on the list. */
    @Test
    public void deletingAllListedFilesEmptiesTheList() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        AppHarness.grantAllFilesAccess();
        FilesActivitySearchTest.write(new File(storage, "Download"), "backup.zip", 90000);
        // Starts the cleanup screen without the home dialog, putting a TYPE extra of 0 on the
        // intent; with a single file the first row is the one deleted.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FilesCleanupActivity.class)
                .putExtra("TYPE", 0);
        FilesCleanupActivity cleanup = Robolectric.buildActivity(FilesCleanupActivity.class, intent).setup().get();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(cleanup);
        RecyclerView list = cleanup.findViewById(R.id.rclCleanupGrid);
        list.getChildAt(0).findViewById(R.id.rlStorageListRow).performClick();
        cleanup.findViewById(R.id.txtCleanupDelete).performClick();
        AppHarness.settle();
        shown(cleanup, DeleteFilesSheet.class).getView().findViewById(R.id.llDeletePermanently).performClick();
        AppHarness.settle();

        assertFalse(new File(storage, "Download/backup.zip").exists());
        FilesActivitySearchTest.layOut(cleanup);
        List<String> names = AppHarness.shownTexts(list);
        assertFalse(names.toString(), names.contains("backup.zip"));
    }
}
