/*
 * Runs the app's Google Drive browsing end to end under Robolectric. Each test fills a temporary
 * folder, saves a GDRIVE account with CloudStore and has AppHarness serve that folder for the
 * account. It then reaches the Drive listing by tapping through the home screen and its Cloud
 * dialog. Assertions compare the rows FilesActivity shows with the files that land on disk, in the
 * mounted storage or in the Drive folder. The private helpers find rows and menu entries by laying
 * out each RecyclerView at a fixed 1080 by 4000 size, and tap lets 600 ms of main-looper time pass
 * before every click.
 */
package app.drive;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.PhotoDisplay.PhotoActivityTest;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.activity.CloudStore;
import app.adapters.CloudNodesDialogFragment;
import app.bottomsheet.CopyTargetsSheet;
import app.bottomsheet.DeleteFilesSheet;
import app.files.ui.CloudAccount;
import standin.DriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Google Drive account saved earlier, opened from the Cloud dialog against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * JUnit gives each test a fresh folder tree and deletes it afterwards, so the "drive" folder a
     * test creates never carries over to the next test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void savedAccountListsDownloadsAndUploads() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // upload.txt sits at the root of the mounted storage, which is the folder the first paste
        // screen shows, so the second copy can start from that screen.
        Files.write(new File(storage, "upload.txt").toPath(), "from the phone".getBytes("UTF-8"));
        File drive = temp.newFolder("drive");
        new File(drive, "Work").mkdirs();
        Files.write(new File(drive, "Work/plan.txt").toPath(), "the plan".getBytes("UTF-8"));
        String email = "anna@example.org";
        // The account is saved before the home screen starts, and both taps below use index 0, so
        // this account has to be the first node row of the Cloud dialog.
        CloudStore.saveAccount(new CloudAccount("GDRIVE", email, email, 0, "", email), RuntimeEnvironment.getApplication());
        // From here the Drive listing is expected to mirror the temp folder: Work at its root and
        // plan.txt inside Work.
        AppHarness.serveGoogleDrive(email, drive);

        SuperExploperActivity home = AppHarness.startHome();
        // Index 0 picks the first llHomeCloud view found among the home list's laid-out rows;
        // clicking it shows CloudNodesDialogFragment.
        tap(child(home.findViewById(R.id.rcvHome), R.id.llHomeCloud, 0));
        RecyclerView accounts = shown(home, CloudNodesDialogFragment.class).accountsList;
        tap(child(accounts, R.id.llLeftDrawerCloudNode, 0));
        // Robolectric records the Intent that tapping the account sends instead of launching it,
        // so start builds the Drive browser from that Intent.
        FilesActivity files = start(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("Work"), names(files));
        tap(row(files, "Work"));
        assertEquals(Arrays.asList("plan.txt"), names(files));

        copy(files, "plan.txt");
        // Target 0 is the first entry of the copy target sheet. The assertion below reads
        // storage/plan.txt, so the paste screen it opens is the local storage root.
        FilesActivity phone = pickTarget(files, 0);
        tap(phone.findViewById(R.id.txtFilePasteOK));
        assertEquals("the plan", new String(Files.readAllBytes(new File(storage, "plan.txt").toPath()), "UTF-8"));

        copy(phone, "upload.txt");
        // -1 picks the last copy target. The assertion reads upload.txt from the drive folder's
        // root, so that target has to be this Drive account, opened at its root.
        FilesActivity target = pickTarget(phone, -1);
        tap(target.findViewById(R.id.txtFilePasteOK));
        assertEquals("from the phone", new String(Files.readAllBytes(new File(drive, "upload.txt").toPath()), "UTF-8"));
        // The paste screen must list the new file itself after pasting, without being reopened.
        assertTrue(names(target).contains("upload.txt"));
    }

    @Test
    public void aPictureOpenedInADriveFolderPagesThroughItsPicturesOnly() throws Exception {
        File drive = temp.newFolder("drive");
        new File(drive, "Trips/Old").mkdirs();
        for (String name : new String[] {"beach.png", "sea.jpg", "notes.txt"}) {
            Files.write(new File(drive, "Trips/" + name).toPath(), name.getBytes("UTF-8"));
        }
        FilesActivity files = openDrive(drive);
        tap(row(files, "Trips"));
        tap(row(files, "beach.png"));
        assertEquals(Arrays.asList("beach.png", "sea.jpg"), PhotoActivityTest.viewerPages(files));
    }

    @Test
    public void deletingADriveFileIntoTheRecycleBinMovesItToTheDriveTrash() throws Exception {
        File drive = temp.newFolder("drive");
        new File(drive, "Work").mkdirs();
        Files.write(new File(drive, "old.txt").toPath(), "old".getBytes("UTF-8"));
        FilesActivity files = openDrive(drive);
        itemMenu(files, "old.txt", R.string.MORE_OPTION_DELETE);
        tap(shown(files, DeleteFilesSheet.class).getView().findViewById(R.id.llDeleteIntoRecycleBin));
        assertEquals(Arrays.asList("Work"), names(files));
        assertFalse(new File(drive, "old.txt").exists());
        // Files.walk holds the directory open until its stream is closed, hence the
        // try-with-resources. Path.endsWith compares whole name elements, so only a last element
        // of exactly old.txt matches.
        try (java.util.stream.Stream<java.nio.file.Path> trashed = Files.walk(DriveServer.trashOf(drive).toPath())) {
            assertTrue(trashed.anyMatch(path -> path.endsWith("old.txt")));
        }
    }

    /** A Google Drive account saved earlier and served from this folder, opened from home through the Cloud dialog. */
    private static FilesActivity openDrive(File drive) throws Exception {
        // Repeats the first test's setup and returns the browser at the Drive root. The same
        // address has to go to saveAccount and to serveGoogleDrive.
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        String email = "anna@example.org";
        CloudStore.saveAccount(new CloudAccount("GDRIVE", email, email, 0, "", email), RuntimeEnvironment.getApplication());
        AppHarness.serveGoogleDrive(email, drive);
        SuperExploperActivity home = AppHarness.startHome();
        tap(child(home.findViewById(R.id.rcvHome), R.id.llHomeCloud, 0));
        // Both taps use index 0, so the account saved here must come first in the home list and in
        // the dialog.
        tap(child(shown(home, CloudNodesDialogFragment.class).accountsList, R.id.llLeftDrawerCloudNode, 0));
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** The item's menu, then its Copy entry. */
    private static void copy(FilesActivity files, String item) {
        itemMenu(files, item, R.string.MORE_OPTION_COPY);
    }

    /** The item's menu, then its entry with this label. */
    private static void itemMenu(FilesActivity files, String item, int label) {
        // The menu handle lives in the row's parent, not inside rlStorageListRow, so the lookup
        // climbs one level before searching.
        tap(((View) row(files, item).getParent()).findViewById(R.id.imgStorageFileMore));
        // The popup's list has no size until it is laid out by hand, so layOut has to run before
        // its children can be read.
        RecyclerView options = layOut(files.moreOptionsPopup.getContentView().findViewById(R.id.rvMoreOptionsPopUp));
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = options.getChildAt(i).findViewById(R.id.txtFilesMoreOptionsText);
            // contentEquals compares the label with the shown CharSequence directly. The first
            // equal entry is tapped, and a label that appears nowhere ends in the AssertionError
            // below.
            if (files.getString(label).contentEquals(option.getText())) {
                tap(options.getChildAt(i).findViewById(R.id.llPopUpFilesMoreOption));
                return;
            }
        }
        throw new AssertionError("no " + files.getString(label) + " entry");
    }

    /** In the copy target sheet, taps the target at this index (-1: the last) and opens the paste screen. */
    private static FilesActivity pickTarget(FilesActivity files, int index) {
        RecyclerView targets = shown(files, CopyTargetsSheet.class).getView().findViewById(R.id.dlgRclFileCopyTargets);
        // child lays the sheet's list out before searching it, so the target rows exist when the
        // index is applied.
        tap(child(targets, R.id.llfilecopytarget, index));
        return start(shadowOf(files).getNextStartedActivity());
    }

    private static FilesActivity start(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible.
        // AppHarness.settle then runs before the caller reads the list.
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        AppHarness.settle();
        return files;
    }

    private static void tap(View view) {
        // The main looper advances 600 ms before each click, which spaces taps apart in time.
        // performClick returns false when the view has no click listener, and the test then fails
        // with "not clickable".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("not clickable", view.performClick());
        AppHarness.settle();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is not on screen, so it is skipped. When several match,
            // the first in the fragment manager's order wins.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static RecyclerView layOut(RecyclerView list) {
        // Exact measure specs give the list a size under Robolectric, where nothing is drawn. Only
        // rows that fit in the 4000-pixel height are created, so later rows of a long list are not
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The view with this id in the list's rows, the index-th one found (-1: the last). */
    private static View child(RecyclerView list, int id, int index) {
        List<View> found = new ArrayList<>();
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                found.add(view);
            }
        }
        // Example: with three matches, index -1 picks found.get(2). An index past the matches
        // throws IndexOutOfBoundsException rather than an AssertionError.
        return found.get(index < 0 ? found.size() - 1 : index);
    }

    private static View row(FilesActivity files, String name) {
        // The first row whose file name equals the name wins. Its rlStorageListRow is returned
        // when it has one, otherwise the whole row view.
        RecyclerView list = layOut(files.findViewById(R.id.recyclerAudioFileView));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.list_tv_filename);
            if (text != null && name.contentEquals(text.getText())) {
                View row = list.getChildAt(i).findViewById(R.id.rlStorageListRow);
                return row != null ? row : list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names(files));
    }

    private static List<String> names(FilesActivity files) {
        List<String> names = new ArrayList<>();
        RecyclerView list = layOut(files.findViewById(R.id.recyclerAudioFileView));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.list_tv_filename);
            // isShown is false when the view or any ancestor is hidden, so hidden rows are left
            // out of the names.
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
