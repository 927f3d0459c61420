/*
 * Tests the local file browser, FilesActivity, as it is reached from the home screen under
 * Robolectric. The tests cover browsing and back, new items, renaming, the recycle bin, copy and
 * move, zipping, details, refused names, filtering and opening files. Before each test the mounted
 * storage is reset to a fixed tree: Docs holding report.txt and an empty Inner, plus notes.txt at
 * the root. A tap that starts a screen only records its Intent, and start builds a new
 * FilesActivity from that Intent. write, read, names and sorted are package-visible, and
 * DropboxTest reuses them.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local file browser as the home screen's storage tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /**
     * The mounted storage root, set before each test; the tests check files on disk through it.
     */
    private File storage;

    @Before
    public void mount() throws Exception {
        storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // Robolectric keeps the mounted folder from test to test: each starts from the same few files.
        for (File left : storage.listFiles()) {
            deleteTree(left);
        }
        // Inner stays empty, and the tests expect Docs to list exactly Inner and report.txt.
        new File(storage, "Docs/Inner").mkdirs();
        write(new File(storage, "Docs/report.txt"), "quarterly numbers");
        write(new File(storage, "notes.txt"), "hello notes");
    }

    @Test
    public void browseOpensFoldersAndBackGoesUp() {
        FilesActivity files = openStorageFromHome();
        assertTrue(names(files).contains("Docs"));
        assertTrue(names(files).contains("notes.txt"));

        // Opening Docs adds a Docs crumb to the top paths bar, and going back removes it again.
        tap(row(files, "Docs"));
        assertEquals(listOf("Inner", "report.txt"), sorted(names(files)));
        assertTrue(AppHarness.shownTexts(files.findViewById(R.id.rcvStorageTopPathsBar)).contains("Docs"));

        // Inside a subfolder, back goes up one level instead of finishing the screen, unlike at
        // the root.
        files.onBackPressed();
        AppHarness.settle();
        assertTrue(names(files).contains("notes.txt"));
        assertFalse(AppHarness.shownTexts(files.findViewById(R.id.rcvStorageTopPathsBar)).contains("Docs"));
    }

    @Test
    public void newFolderAndNewFileFromViewOptions() {
        FilesActivity files = openStorageFromHome();
        tap(files.findViewById(R.id.imgFilesTopBarMoreItems));
        tap(shown(files, app.bottomsheet.ViewOptionsSheet.class).getView()
                .findViewById(R.id.llFileTopEndMoreOptionAddNewFolder));
        // AddFileDialog serves both the new folder and the new file; which one is made follows
        // from the option row that was tapped.
        androidx.fragment.app.Fragment dialog = shown(files, app.adapters.AddFileDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.edtAddFileDlgRename)).setText("Photos2");
        tap(dialog.getView().findViewById(R.id.txtAddFileOk));
        assertTrue(new File(storage, "Photos2").isDirectory());
        assertTrue(names(files).contains("Photos2"));

        tap(files.findViewById(R.id.imgFilesTopBarMoreItems));
        tap(shown(files, app.bottomsheet.ViewOptionsSheet.class).getView()
                .findViewById(R.id.llFileTopEndMoreOptionAddNewFile));
        dialog = shown(files, app.adapters.AddFileDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.edtAddFileDlgRename)).setText("todo.txt");
        tap(dialog.getView().findViewById(R.id.txtAddFileOk));
        assertTrue(new File(storage, "todo.txt").isFile());
        assertTrue(names(files).contains("todo.txt"));
    }

    @Test
    public void theNewFolderDialogCancelledAtOnceCloses() {
        FilesActivity files = openStorageFromHome();
        tap(files.findViewById(R.id.imgFilesTopBarMoreItems));
        tap(shown(files, app.bottomsheet.ViewOptionsSheet.class).getView()
                .findViewById(R.id.llFileTopEndMoreOptionAddNewFolder));
        // the user cancels before the keyboard comes up, then waits
        app.adapters.AddFileDialog dialog = shown(files, app.adapters.AddFileDialog.class);
        // The click comes at once, without tap's 600 ms wait, so the cancel arrives while the
        // dialog is just opening.
        assertTrue(dialog.getView().findViewById(R.id.txtAddFileCancel).performClick());
        AppHarness.settle();
        // Another 600 ms of looper time passes before the dialog must be gone and the list still
        // shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse(dialog.isAdded());
        assertTrue(names(files).contains("notes.txt"));
    }

    @Test
    public void renameFromItemMenu() {
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_RENAME);
        androidx.fragment.app.Fragment dialog = shown(files, app.adapters.RenameDialogFragment.class);
        EditText name = dialog.getView().findViewById(R.id.edtRenameDlgRename);
        // The rename field starts with the current name.
        assertEquals("notes.txt", name.getText().toString());
        name.setText("ideas.txt");
        tap(dialog.getView().findViewById(R.id.txtFileRenameOk));
        assertFalse(new File(storage, "notes.txt").exists());
        assertTrue(new File(storage, "ideas.txt").isFile());
        assertTrue(names(files).contains("ideas.txt"));
        assertFalse(names(files).contains("notes.txt"));
    }

    @Test
    public void deleteToRecycleBinThenRestoreAndDeletePermanently() throws Exception {
        // A second file, old.txt, is added so the bin holds two entries.
        write(new File(storage, "old.txt"), "old");
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_DELETE);
        tap(shown(files, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeleteIntoRecycleBin));
        itemMenu(files, "old.txt", R.string.MORE_OPTION_DELETE);
        tap(shown(files, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeleteIntoRecycleBin));
        assertFalse(new File(storage, "notes.txt").exists());
        assertFalse(names(files).contains("notes.txt"));

        // binIntent asks a fresh home screen for the RECYCLE BIN Intent. The bin must list both
        // binned files by their original names.
        FilesActivity bin = start(files, binIntent());
        assertEquals(listOf("notes.txt", "old.txt"), sorted(names(bin)));
        itemMenu(bin, "notes.txt", R.string.MORE_OPTION_RESTORE);
        // Restore opens a paste screen, and OK there must put notes.txt back in the storage root
        // with its contents.
        FilesActivity target = start(bin, shadowOf(bin).getNextStartedActivity());
        tap(target.findViewById(R.id.txtFilePasteOK));
        assertEquals("hello notes", read(new File(storage, "notes.txt")));
        assertTrue(names(target).contains("notes.txt"));

        // A fresh bin screen is opened for each check.
        bin = start(files, binIntent());
        itemMenu(bin, "old.txt", R.string.MORE_OPTION_DELETE_PERMANENTLY);
        tap(shown(bin, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeletePermanently));
        assertFalse(new File(storage, "old.txt").exists());
        // After the permanent delete, old.txt is gone from storage and from a newly opened bin.
        assertFalse(names(start(files, binIntent())).contains("old.txt"));
    }

    @Test
    public void aBinnedFolderIsListedRestoredAndPurged() {
        FilesActivity files = openStorageFromHome();
        // Round 0 bins Docs and restores it, report.txt and the empty Inner included. Round 1 bins
        // the restored Docs again and purges it, leaving the bin empty. After round 0, files is
        // the paste screen, so round 1 works from there.
        for (int round = 0; round < 2; round++) {
            itemMenu(files, "Docs", R.string.MORE_OPTION_DELETE);
            tap(shown(files, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeleteIntoRecycleBin));
            assertFalse(new File(storage, "Docs").exists());
            FilesActivity bin = start(files, binIntent());
            assertEquals(listOf("Docs"), names(bin));
            if (round == 0) {
                itemMenu(bin, "Docs", R.string.MORE_OPTION_RESTORE);
                files = start(bin, shadowOf(bin).getNextStartedActivity());
                tap(files.findViewById(R.id.txtFilePasteOK));
                assertEquals("quarterly numbers", read(new File(storage, "Docs/report.txt")));
                assertTrue(new File(storage, "Docs/Inner").isDirectory());
            } else {
                itemMenu(bin, "Docs", R.string.MORE_OPTION_DELETE_PERMANENTLY);
                tap(shown(bin, app.bottomsheet.DeleteFilesSheet.class).getView().findViewById(R.id.llDeletePermanently));
                assertEquals(listOf(), names(start(files, binIntent())));
            }
        }
    }

    @Test
    public void copyAndMoveWithThePasteBar() {
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_COPY);
        // The first volume is the internal storage, and the paste screen opens at its root, so
        // Docs has to be opened before pasting.
        FilesActivity paste = pickTarget(files);
        tap(row(paste, "Docs"));
        tap(paste.findViewById(R.id.txtFilePasteOK));
        assertEquals("hello notes", read(new File(storage, "Docs/notes.txt")));
        // A copy keeps the source file where it was.
        assertTrue(new File(storage, "notes.txt").exists());
        assertTrue(names(paste).contains("notes.txt"));

        // The move starts from the original screen, whose list still shows notes.txt at the root.
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_MOVE);
        paste = pickTarget(files);
        tap(row(paste, "Docs"));
        // Two taps go down to Docs/Inner before pasting.
        tap(row(paste, "Inner"));
        tap(paste.findViewById(R.id.txtFilePasteOK));
        assertEquals("hello notes", read(new File(storage, "Docs/Inner/notes.txt")));
        assertFalse(new File(storage, "notes.txt").exists());
        assertTrue(names(paste).contains("notes.txt"));
    }

    /** Pasting a file into its own folder offers a new copy, made under the name given. */
    @Test
    public void pastingIntoTheSameFolderMakesANewCopyUnderTheGivenName() {
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_COPY);
        FilesActivity paste = pickTarget(files);
        // OK is tapped without changing folder, so the paste goes into notes.txt's own folder and
        // raises OverwriteConfirmDialog.
        tap(paste.findViewById(R.id.txtFilePasteOK));
        View conflict = shown(paste, app.adapters.OverwriteConfirmDialog.class).getView();
        ((EditText) conflict.findViewById(R.id.edtFileOverWriteDlgNewName)).setText("notes-copy.txt");
        tap(conflict.findViewById(R.id.txtFileOverWriteNewCopy));
        assertEquals("hello notes", read(new File(storage, "notes-copy.txt")));
        assertEquals("hello notes", read(new File(storage, "notes.txt")));
    }

    @Test
    public void zipAFolderAndOpenTheZip() throws Exception {
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "Docs", R.string.MORE_OPTION_ZIP_FILE);
        androidx.fragment.app.Fragment dialog = shown(files, app.adapters.ZipFileDialog.class);
        // The name field is prefilled with the folder name, so the archive becomes Docs.zip.
        assertEquals("Docs", ((EditText) dialog.getView().findViewById(R.id.edtZipDlg)).getText().toString());
        tap(dialog.getView().findViewById(R.id.txtFileZipOk));
        File zip = new File(storage, "Docs.zip");
        assertTrue(zip.isFile());
        List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip)) {
            for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                entries.add(e.nextElement().getName());
            }
        }
        // Entries keep the folder as their prefix, for example Docs/report.txt.
        assertTrue(entries.toString(), entries.contains("Docs/report.txt"));
        assertTrue(names(files).contains("Docs.zip"));
        // The screen orientation must be back to unspecified after zipping.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, files.getRequestedOrientation());

        itemMenu(files, "Docs.zip", R.string.MORE_OPTION_UNZIP_FILE);
        // Unzip starts a FilesActivity that browses the archive like a folder, with Docs at its
        // root.
        FilesActivity opened = start(files, shadowOf(files).getNextStartedActivity());
        assertEquals(listOf("Docs"), names(opened));
        tap(row(opened, "Docs"));
        assertEquals(listOf("Inner", "report.txt"), sorted(names(opened)));
    }

    @Test
    public void zippingTwoSelectedArchivesMakesANewArchive() throws Exception {
        // Two small archives are made, each holding one entry, old.txt.
        for (String name : listOf("Old.zip", "Older.zip")) {
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(storage, name)))) {
                out.putNextEntry(new java.util.zip.ZipEntry("old.txt"));
                out.write("old".getBytes("UTF-8"));
            }
        }
        FilesActivity files = openStorageFromHome();
        // A long click on the first archive starts selection, and the tap adds the second one.
        assertTrue(row(files, "Old.zip").performLongClick());
        tap(row(files, "Older.zip"));
        // the selection's more-options sheet delivers this action
        files.onMoreOptionAction("MORE_OPTION_ZIPFILE");
        AppHarness.settle();
        androidx.fragment.app.Fragment dialog = shown(files, app.adapters.ZipFileDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.edtZipDlg)).setText("Bundle");
        tap(dialog.getView().findViewById(R.id.txtFileZipOk));
        List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(new File(storage, "Bundle.zip"))) {
            for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                entries.add(e.nextElement().getName());
            }
        }
        // The new archive must hold the two archives themselves as entries, not their contents.
        assertEquals(listOf("Old.zip", "Older.zip"), sorted(entries));
    }

    @Test
    public void detailsSheetShowsNameParentAndFolderSize() {
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "Docs", R.string.MORE_OPTION_FILE_INFO);
        View sheet = shown(files, app.bottomsheet.FileDetailsSheet.class).getView();
        assertEquals("Docs", ((TextView) sheet.findViewById(R.id.txtFileDetailsFileName)).getText().toString());
        // The parent shown has to end with /emulated/0, the storage root.
        assertTrue(((TextView) sheet.findViewById(R.id.txtFileDetailsParent)).getText().toString().endsWith("/emulated/0"));
        // The folder size is the sum of its files' sizes. Inner is empty, so it comes to
        // report.txt alone: "quarterly numbers" is 17 characters, 17 bytes in UTF-8, formatted by
        // AppUtils.formatFileSize.
        assertEquals(app.util.AppUtils.formatFileSize("quarterly numbers".length()),
                ((TextView) sheet.findViewById(R.id.txtFileDetailsSize)).getText().toString());
    }

    @Test
    public void cancellingTheDetailsSheetWhileAFolderSizeIsCountedUnlocksTheScreen() throws Exception {
        // 400 small files in Docs/Inner give the size count enough to do that the cancel can
        // arrive before it ends.
        for (int i = 0; i < 400; i++) {
            write(new File(storage, "Docs/Inner/part" + i + ".txt"), "part " + i);
        }
        FilesActivity files = openStorageFromHome();
        itemMenu(files, "Docs", R.string.MORE_OPTION_FILE_INFO);
        app.bottomsheet.FileDetailsSheet sheet = shown(files, app.bottomsheet.FileDetailsSheet.class);
        // the user taps the size to count it again and cancels the sheet before it is done
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(sheet.getView().findViewById(R.id.txtFileDetailsSize).performClick());
        // The sheet's dialog is cancelled directly, as a back press or an outside touch would do,
        // not closed through a button.
        sheet.getDialog().cancel();
        AppHarness.settle();
        // The screen orientation must be unspecified again after the cancel.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, files.getRequestedOrientation());
    }

    @Test
    public void downloadsGoingToTheBackgroundBeforeItsListingArrives() {
        SuperExploperActivity home = AppHarness.startHome();
        home.openCategory("DOWNLOADS", null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The DOWNLOADS category sends FilesActivity with a STORAGE_TYPE extra of DOWNLOADS.
        assertEquals("DOWNLOADS", intent.getStringExtra("STORAGE_TYPE"));
        // the user leaves at once, before the main thread has handled the listing
        org.robolectric.android.controller.ActivityController<FilesActivity> controller =
                Robolectric.buildActivity(FilesActivity.class, intent).create().start().resume();
        // The activity is built without setup(): create, start and resume, then at once pause,
        // save state and stop, with nothing settled in between.
        android.os.Bundle saved = new android.os.Bundle();
        controller.pause().saveInstanceState(saved).stop();
        AppHarness.settle();
        // The saved CURRENT_PATH must equal the one the Intent carried, so state saved before the
        // listing arrives still holds the folder.
        assertEquals(intent.getStringExtra("CURRENT_PATH"), saved.getString("CURRENT_PATH"));
    }

    @Test
    public void takenAndInvalidNamesAreRefusedAndBackAtTheRootLeaves() {
        FilesActivity files = openStorageFromHome();
        tap(files.findViewById(R.id.imgFilesTopBarMoreItems));
        tap(shown(files, app.bottomsheet.ViewOptionsSheet.class).getView()
                .findViewById(R.id.llFileTopEndMoreOptionAddNewFile));
        View add = shown(files, app.adapters.AddFileDialog.class).getView();
        ((EditText) add.findViewById(R.id.edtAddFileDlgRename)).setText("notes.txt");
        // notes.txt already exists, so the add dialog must show the file-exists error and leave
        // the file's contents unchanged.
        tap(add.findViewById(R.id.txtAddFileOk));
        assertTrue(add.findViewById(R.id.txtAddFileDlgFileError).isShown());
        assertEquals(files.getString(R.string.str_rename_dlg_file_exits),
                ((TextView) add.findViewById(R.id.txtAddFileDlgFileError)).getText().toString());
        assertEquals("hello notes", read(new File(storage, "notes.txt")));
        tap(add.findViewById(R.id.txtAddFileCancel));

        itemMenu(files, "notes.txt", R.string.MORE_OPTION_RENAME);
        View rename = shown(files, app.adapters.RenameDialogFragment.class).getView();
        // Docs is taken by a folder, and a/b.txt holds a path separator. Both must show the rename
        // error and leave notes.txt in place.
        for (String name : new String[] {"Docs", "a/b.txt"}) {
            ((EditText) rename.findViewById(R.id.edtRenameDlgRename)).setText(name);
            tap(rename.findViewById(R.id.txtFileRenameOk));
            assertTrue(name, rename.findViewById(R.id.txtRenameDlgFileError).isShown());
            assertTrue(new File(storage, "notes.txt").isFile());
        }
        tap(rename.findViewById(R.id.txtFileRenameCancel));

        // At the root, back finishes the screen instead of going up.
        files.onBackPressed();
        AppHarness.settle();
        assertTrue(files.isFinishing());
    }

    @Test
    public void filterFiltersAfterFolderChanges() {
        FilesActivity files = openStorageFromHome();
        EditText filter = files.findViewById(R.id.edtFilesFilterText);
        tap(row(files, "Docs"));
        // Inside Docs the filter narrows the list to report.txt. After going back up, typing again
        // must filter the root's listing, so the filter keeps working after a folder change.
        filter.setText("rep");
        AppHarness.settle();
        assertEquals(listOf("report.txt"), names(files));
        files.onBackPressed();
        AppHarness.settle();
        filter.setText("notes");
        AppHarness.settle();
        assertEquals(listOf("notes.txt"), names(files));
    }

    @Test
    public void tappedFilesOpenTheAppsViewersAndOpenWithOffersTheSheet() throws Exception {
        // These files hold only a few bytes, so the viewer is expected to be chosen from the
        // name's extension.
        write(new File(storage, "song.mp3"), "ID3");
        write(new File(storage, "pic.png"), "png");
        write(new File(storage, "Docs.zip"), "PK");
        FilesActivity files = openStorageFromHome();
        // Each pair is a file name and the activity class a tap on that file must start; a zip
        // opens in FilesActivity itself.
        String[][] viewers = {{"notes.txt", NotePad.class.getName()},
                {"pic.png", com.quarelia.filex.PhotoDisplay.PhotoFullScreenActivity.class.getName()},
                {"song.mp3", com.quarelia.filex.MediaPlayer.MediaPlayerActivity.class.getName()},
                {"Docs.zip", FilesActivity.class.getName()}};
        for (String[] viewer : viewers) {
            tap(row(files, viewer[0]));
            Intent started = shadowOf(files).getNextStartedActivity();
            assertNotNull(viewer[0], started);
            assertEquals(viewer[0], viewer[1], started.getComponent().getClassName());
        }
        itemMenu(files, "notes.txt", R.string.MORE_OPTION_OPEN_WITH);
        View sheet = shown(files, app.bottomsheet.ShareAppsSheet.class).getView();
        RecyclerView apps = sheet.findViewById(R.id.rcl_share_choose_app);
        // The sheet's app list is laid out at 800 by 2000 so its first row exists.
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 2000);
        tap(apps.getChildAt(0).findViewById(R.id.llrAppsInfo));
        // The Once button opens the file with the app picked above, and the test expects the first
        // listed app to be the app's own NotePad.
        tap(sheet.findViewById(R.id.txtBtmEndOptionOnce));
        assertEquals(NotePad.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Clicks the home screen's internal-storage tile and starts the browser with the Intent it sends. */
    private FilesActivity openStorageFromHome() {
        SuperExploperActivity home = AppHarness.startHome();
        // The storage tile's Intent must name FilesActivity and carry the storage root as
        // CURRENT_PATH.
        tap(home.findViewById(R.id.llHomeTopListStorage));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the storage tile starts nothing", intent);
        assertEquals(FilesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(storage.getAbsolutePath(), intent.getStringExtra("CURRENT_PATH"));
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        AppHarness.settle();
        return files;
    }


    /** Taps an item's menu handle and then the popup entry with this label. */
    private static void itemMenu(FilesActivity files, String item, int label) {
        View row = row(files, item);
        // The menu handle lives in the row's parent, not inside rlStorageListRow, so the lookup
        // climbs one level.
        tap(((View) row.getParent()).findViewById(R.id.imgStorageFileMore));
        RecyclerView options = files.moreOptionsPopup.getContentView().findViewById(R.id.rvMoreOptionsPopUp);
        // The popup's list is laid out by hand, since its rows do not exist until it has a size.
        options.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 800, 4000);
        String text = files.getString(label);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = options.getChildAt(i).findViewById(R.id.txtFilesMoreOptionsText);
            // The label text is compared by exact equality, and the first equal entry is tapped.
            if (text.equals(option.getText().toString())) {
                tap(options.getChildAt(i).findViewById(R.id.llPopUpFilesMoreOption));
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** A user's tap: some time passes since the last one (the screens ignore double taps), then the click and what it starts. */
    private static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // performClick returns false when the view has no click listener, which fails the test
        // with "not clickable".
        assertTrue("not clickable", view.performClick());
        AppHarness.settle();
    }

    /** The shown dialog or sheet of this class. */
    private static <T extends androidx.fragment.app.Fragment> T shown(FilesActivity files, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : files.getSupportFragmentManager().getFragments()) {
            // A match must be added and must have a view. The failure message lists every fragment
            // the manager holds.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown: " + files.getSupportFragmentManager().getFragments());
    }


    /** The Intent the home screen's recycle-bin category sends. */
    private static Intent binIntent() {
        // A new home screen is started on each call, so each bin Intent comes from a fresh screen.
        SuperExploperActivity home = AppHarness.startHome();
        home.openCategory("RECYCLE BIN", null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the screen the Intent names, as the system does for the caller. */
    private static FilesActivity start(android.app.Activity caller, Intent intent) {
        assertNotNull("nothing was started", intent);
        // setup() runs the screen up to visible, and AppHarness.settle runs before the caller
        // reads it.
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        AppHarness.settle();
        return files;
    }

    /** In the copy/move target sheet, taps the first volume (the internal storage) and opens the paste screen. */
    private static FilesActivity pickTarget(FilesActivity files) {
        RecyclerView targets = shown(files, app.bottomsheet.CopyTargetsSheet.class).getView()
                .findViewById(R.id.dlgRclFileCopyTargets);
        targets.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 800, 4000);
        // Child 0 of the laid-out target list is taken without checking its text.
        tap(targets.getChildAt(0).findViewById(R.id.llfilecopytarget));
        return start(files, shadowOf(files).getNextStartedActivity());
    }

    static String read(File file) {
        // Any failure to read, a missing file included, becomes an AssertionError naming the file,
        // so callers need not declare exceptions.
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(file + " is not readable: " + e);
        }
    }

    private static RecyclerView list(FilesActivity files) {
        RecyclerView recycler = files.findViewById(R.id.recyclerAudioFileView);
        // Exact 1080 by 4000 specs give the list a size so its rows are created; rows below that
        // height are not found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /** The names the file list shows. */
    static List<String> names(FilesActivity files) {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = list(files);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.list_tv_filename);
            // isShown is false when the view or any ancestor is hidden, so hidden rows are left
            // out.
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The clickable row of the shown item with this name. */
    private static View row(FilesActivity files, String name) {
        RecyclerView recycler = list(files);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            TextView text = child.findViewById(R.id.list_tv_filename);
            // The name has to be equal, not just a prefix, and the first equal row wins.
            if (text != null && name.equals(text.getText().toString())) {
                View row = child.findViewById(R.id.rlStorageListRow);
                return row != null ? row : child;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(files));
    }

    static List<String> sorted(List<String> list) {
        // The caller's list is copied, so its own order is left unchanged. Example: [report.txt,
        // Inner] becomes [Inner, report.txt], since uppercase letters sort first.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    private static List<String> listOf(String... items) {
        // Arrays.asList returns a fixed-size list backed by the array.
        return java.util.Arrays.asList(items);
    }

    private static void deleteTree(File file) {
        // Children are deleted first, since File.delete removes only empty folders. listFiles
        // returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static void write(File file, String text) throws Exception {
        // Missing parent folders are created first, and an existing file is overwritten from its
        // start.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
