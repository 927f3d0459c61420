/*
 * Runs the app's Dropbox support from the home screen under Robolectric. The tests cover linking
 * an account, browsing, copying in both directions, making, renaming and deleting items, settling
 * a name clash on paste, and paging pictures. Each test fills a temporary folder, starts a
 * DropboxServer over it through AppHarness, and stops the server in a finally block so a failing
 * assertion still shuts it down. linkFromHome signs in and returns the home screen whose next
 * recorded Intent opens the Dropbox browser. The helpers match rows by text prefix rather than
 * equality, and they borrow write, read, names and sorted from FilesActivityTest.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.quarelia.filex.PhotoDisplay.PhotoActivityTest;

import standin.dropbox.DropboxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dropbox from the home screen, against the stand-ins of its sign-in and servers over a local folder. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * A fresh folder per test, used as the Dropbox contents the server works over and deleted by
     * JUnit afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void linkBrowseDownloadUploadMakeFolderRenameAndDelete() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        FilesActivityTest.write(new File(storage, "notes.txt"), "hello notes");
        File box = temp.newFolder("dropbox");
        FilesActivityTest.write(new File(box, "Work/plan.txt"), "the plan");
        FilesActivityTest.write(new File(box, "old.txt"), "old");
        // The server is started before linking, so the sign-in and the first listing both go to
        // it.
        DropboxServer server = AppHarness.startDropbox(box);
        try {
            SuperExploperActivity home = linkFromHome();
            // The linked account's display name must be the server's DISPLAY_NAME, read back from
            // the first DROPBOX account CloudStore holds.
            assertEquals(DropboxServer.DISPLAY_NAME,
                    androidx.activity.CloudStore.loadAccounts(home, "DROPBOX").get(0).displayName);

            FilesActivity dropbox = start(shadowOf(home).getNextStartedActivity());
            // The listing order is not pinned, so names are sorted first. Example: "Work" sorts
            // before "old.txt" because uppercase W comes before lowercase o.
            assertEquals(Arrays.asList("Work", "old.txt"), FilesActivityTest.sorted(FilesActivityTest.names(dropbox)));
            tap(row(dropbox, "Work"));
            assertEquals(Arrays.asList("plan.txt"), FilesActivityTest.names(dropbox));

            itemMenu(dropbox, "plan.txt", R.string.MORE_OPTION_COPY);
            // null picks the first target, the internal storage, so plan.txt lands in the storage
            // root.
            FilesActivity paste = pickTarget(dropbox, null);
            tap(paste.findViewById(R.id.txtFilePasteOK));
            assertEquals("the plan", FilesActivityTest.read(new File(storage, "plan.txt")));

            // A new home screen opens local storage. The earlier dropbox screen stays alive, still
            // inside Work, and is used again further down.
            home = AppHarness.startHome();
            tap(home.findViewById(R.id.llHomeTopListStorage));
            FilesActivity local = start(shadowOf(home).getNextStartedActivity());
            itemMenu(local, "notes.txt", R.string.MORE_OPTION_COPY);
            // Picks the target whose name starts with DropBox. Work is opened on the paste screen
            // before pasting, so the file lands at Work/notes.txt.
            paste = pickTarget(local, "DropBox");
            tap(row(paste, "Work"));
            tap(paste.findViewById(R.id.txtFilePasteOK));
            assertEquals("hello notes", FilesActivityTest.read(new File(box, "Work/notes.txt")));

            // This runs on the first Dropbox screen, which is still inside Work, so the new folder
            // is made at Work/Trips.
            tap(dropbox.findViewById(R.id.imgFilesTopBarMoreItems));
            tap(shown(dropbox, app.bottomsheet.ViewOptionsSheet.class).getView()
                    .findViewById(R.id.llFileTopEndMoreOptionAddNewFolder));
            View add = shown(dropbox, app.adapters.AddFileDialog.class).getView();
            ((EditText) add.findViewById(R.id.edtAddFileDlgRename)).setText("Trips");
            tap(add.findViewById(R.id.txtAddFileOk));
            assertTrue(new File(box, "Work/Trips").isDirectory());

            // The rename is checked on disk: the new name holds the old contents and the old name
            // is gone.
            itemMenu(dropbox, "plan.txt", R.string.MORE_OPTION_RENAME);
            View rename = shown(dropbox, app.adapters.RenameDialogFragment.class).getView();
            ((EditText) rename.findViewById(R.id.edtRenameDlgRename)).setText("plan-2.txt");
            tap(rename.findViewById(R.id.txtFileRenameOk));
            assertEquals("the plan", FilesActivityTest.read(new File(box, "Work/plan-2.txt")));
            assertFalse(new File(box, "Work/plan.txt").exists());

            // The folder made above is deleted permanently. The list must then hold only the
            // renamed file, so it has to refresh after each step.
            itemMenu(dropbox, "Trips", R.string.MORE_OPTION_DELETE);
            tap(shown(dropbox, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeletePermanently));
            assertFalse(new File(box, "Work/Trips").exists());
            assertEquals(Arrays.asList("plan-2.txt"), FilesActivityTest.names(dropbox));
        } finally {
            // The server is stopped whether or not the assertions passed.
            server.stop();
        }
    }

    @Test
    public void pastingOverADropboxFileMakesANewCopyUnderTheGivenName() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        FilesActivityTest.write(new File(storage, "notes.txt"), "hello notes");
        File box = temp.newFolder("dropbox");
        FilesActivityTest.write(new File(box, "Work/notes.txt"), "old notes");
        DropboxServer server = AppHarness.startDropbox(box);
        try {
            // Only the linking matters here, not the returned screen; a fresh home screen opens
            // the local side below.
            linkFromHome();

            // Local storage is opened from the home tile, and the copy target sheet is expected to
            // list the linked account as a target.
            SuperExploperActivity home = AppHarness.startHome();
            tap(home.findViewById(R.id.llHomeTopListStorage));
            FilesActivity local = start(shadowOf(home).getNextStartedActivity());
            itemMenu(local, "notes.txt", R.string.MORE_OPTION_COPY);
            FilesActivity paste = pickTarget(local, "DropBox");
            tap(row(paste, "Work"));
            tap(paste.findViewById(R.id.txtFilePasteOK));
            View conflict = shown(paste, app.adapters.OverwriteConfirmDialog.class).getView();
            ((EditText) conflict.findViewById(R.id.edtFileOverWriteDlgNewName)).setText("notes-copy.txt");
            tap(conflict.findViewById(R.id.txtFileOverWriteNewCopy));
            assertEquals("hello notes", FilesActivityTest.read(new File(box, "Work/notes-copy.txt")));
            assertEquals("old notes", FilesActivityTest.read(new File(box, "Work/notes.txt")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPictureOpenedInADropboxFolderPagesThroughItsPicturesOnly() throws Exception {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        File box = temp.newFolder("dropbox");
        FilesActivityTest.write(new File(box, "Trips/beach.png"), "png");
        FilesActivityTest.write(new File(box, "Trips/sea.jpg"), "jpg");
        FilesActivityTest.write(new File(box, "Trips/notes.txt"), "notes");
        new File(box, "Trips/Old").mkdirs();
        DropboxServer server = AppHarness.startDropbox(box);
        try {
            // The browser is built from the Intent that home records once linking ends.
            FilesActivity dropbox = start(shadowOf(linkFromHome()).getNextStartedActivity());
            tap(row(dropbox, "Trips"));
            tap(row(dropbox, "beach.png"));
            assertEquals(Arrays.asList("beach.png", "sea.jpg"), PhotoActivityTest.viewerPages(dropbox));
        } finally {
            server.stop();
        }
    }

    /** Links Dropbox as a user does: home, Cloud, the Dropbox tile, then the sign-in. */
    private static SuperExploperActivity linkFromHome() throws Exception {
        SuperExploperActivity home = AppHarness.startHome();
        // Home is laid out first so llHomeCloud has a size and can take the click.
        FilesActivitySearchTest.layOut(home);
        tap(home.findViewById(R.id.llHomeCloud));
        RecyclerView types = list(shown(home, app.adapters.CloudNodesDialogFragment.class).getView()
                .findViewById(R.id.rcl_cloud_nodes));
        // rowWithText matches by prefix, so the first tile whose name starts with Dropbox is
        // taken.
        tap(rowWithText(types, R.id.txtCloudListGridName, "Dropbox").findViewById(R.id.llCloudListItem));
        // The sign-in is started from home and AppHarness.runStarted handles it. Callers then read
        // home's next recorded Intent to open the Dropbox list.
        AppHarness.runStarted(home);
        return home;
    }

    // ---- helpers, as in FilesActivityTest ----

    private static FilesActivity start(Intent intent) {
        // A missing Intent fails here with a plain message instead of an error inside Robolectric.
        assertNotNull("nothing was started", intent);
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        AppHarness.settle();
        return files;
    }

    /** In the copy/move target sheet, taps the target whose name starts so (null: the first, the internal storage), and opens the paste screen. */
    private static FilesActivity pickTarget(FilesActivity files, String name) {
        RecyclerView targets = list(shown(files, app.bottomsheet.CopyTargetsSheet.class).getView()
                .findViewById(R.id.dlgRclFileCopyTargets));
        // Example: the name DropBox matches a target row titled DropBox followed by more text,
        // since rowWithText compares prefixes. null takes child 0 without looking at its text.
        View target = name == null ? targets.getChildAt(0) : rowWithText(targets, R.id.txtfilecopytargetName, name);
        tap(target.findViewById(R.id.llfilecopytarget));
        return start(shadowOf(files).getNextStartedActivity());
    }

    private static void itemMenu(FilesActivity files, String item, int label) {
        tap(((View) row(files, item).getParent()).findViewById(R.id.imgStorageFileMore));
        RecyclerView options = list(files.moreOptionsPopup.getContentView().findViewById(R.id.rvMoreOptionsPopUp));
        // The label goes through getString, so the match follows the strings of the app's current
        // locale.
        tap(rowWithText(options, R.id.txtFilesMoreOptionsText, files.getString(label)).findViewById(R.id.llPopUpFilesMoreOption));
    }

    private static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("not clickable", view.performClick());
        AppHarness.settle();
    }

    private static <T extends androidx.fragment.app.Fragment> T shown(androidx.fragment.app.FragmentActivity screen, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // A match must be added and must have a view, so a fragment that is only present in
            // the manager is skipped.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static RecyclerView list(RecyclerView recycler) {
        // Exact 1080 by 4000 specs give the list a size so its rows are created; rows below that
        // height are not found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /** The row of the list whose text view (this id) starts with this text. */
    private static View rowWithText(RecyclerView recycler, int textId, String text) {
        // seen collects each text checked, with null for rows lacking the view, so the failure
        // message lists what was shown.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView view = recycler.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().startsWith(text)) {
                return recycler.getChildAt(i);
            }
            seen.add(view == null ? null : view.getText().toString());
        }
        throw new AssertionError("no row " + text + " in " + seen);
    }

    private static View row(FilesActivity files, String name) {
        // The first row whose name starts with the given text wins. Its rlStorageListRow is
        // returned when it has one, otherwise the whole row.
        View child = rowWithText(list(files.findViewById(R.id.recyclerAudioFileView)), R.id.list_tv_filename, name);
        View row = child.findViewById(R.id.rlStorageListRow);
        return row != null ? row : child;
    }
}
