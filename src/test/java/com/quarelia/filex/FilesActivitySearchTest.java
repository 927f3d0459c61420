/*
 * Checks the file search screen: a typed name finds matching files across the internal storage,
 * and a type filter, a size filter chosen after a first search and a photos-only start each narrow
 * what is shown, the last one even after a rotation. The static helpers set up the storage and lay
 * out windows; DeviceInfo and Apps tests reuse them. Each test empties the storage, writes its
 * files, opens the search from home or from a built Intent, waits with settle, lays out and reads
 * the shown texts.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesActivitySearchTest {

    /** The mounted storage, emptied of what an earlier test in the same run left there. */
    public static File emptyStorage() {
        // Mounting returns the same storage folder for each test in a run, so files from earlier
        // tests can still be there.
        File storage = AppHarness.mountStorage();
        deleteContents(storage);
        return storage;
    }

    /**
     * Deletes depth-first: File.delete fails on a non-empty folder, so children go before their
     * parent; dir itself is kept.
     */
    static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * Writes bytes zero bytes into dir/name, creating missing parent folders first; the size is
     * what size filters see.
     */
    public static File write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Lays the window out at a phone's size, so lists bind their rows as on screen. */
    public static android.view.View layOut(android.app.Activity activity) {
        // Measures exactly 1080 × 2220 and lays the decor view out at that size, so RecyclerViews
        // create and bind the rows that fit.
        android.view.View decor = activity.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2220, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2220);
        return decor;
    }

    /** Home's search icon opens the search; a typed name lists the matching files of the internal storage. */
    @Test
    public void typedNameListsMatchingFiles() throws Exception {
        File storage = emptyStorage();
        AppHarness.grantAllFilesAccess();
        // Two matches in different folders, one nested two levels down, show that the search goes
        // down into subfolders.
        write(new File(storage, "Documents"), "report-2024.txt", 1200);
        write(new File(storage, "Download/old"), "report-draft.pdf", 800);
        write(new File(storage, "Music"), "song.mp3", 3000);

        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.imgMainSearch).performClick();
        // The tap only records the start of the search screen; it is built from that Intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FilesActivitySearch.class.getName(), intent.getComponent().getClassName());

        FilesActivitySearch search = Robolectric.buildActivity(FilesActivitySearch.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edtASearchOptionsText)).setText("report");
        search.findViewById(R.id.imgASearchOptionsOK).performClick();
        // The search runs in the background, so settle waits for it before the list is read.
        AppHarness.settle();

        layOut(search);
        List<String> shown = AppHarness.shownTexts(search.findViewById(R.id.recyclerSearchFileView));
        assertTrue(shown.toString(), shown.contains("report-2024.txt"));
        assertTrue(shown.toString(), shown.contains("report-draft.pdf"));
        // song.mp3 does not contain "report", so it is left out.
        assertFalse(shown.toString(), shown.contains("song.mp3"));
        // The count field gives the number of matches as text: the two report files give "2".
        assertEquals("2", ((android.widget.TextView) search.findViewById(R.id.txtSearchCount)).getText().toString());
    }

    /** A type filter chosen from home's search keeps that kind: "Audio" leaves the song of two files named alike. */
    @Test
    public void typeFilterKeepsThatKind() throws Exception {
        File storage = emptyStorage();
        AppHarness.grantAllFilesAccess();
        write(new File(storage, "Documents"), "trip.txt", 100);
        write(new File(storage, "Music"), "trip.mp3", 3000);
        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.imgMainSearch).performClick();
        FilesActivitySearch search = Robolectric.buildActivity(FilesActivitySearch.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The clock moves a second on before the filter tap, as between a user's taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The audio filter is tapped before the name is typed and the search is run, so it is part
        // of the search settings.
        search.findViewById(R.id.llASearchAudiosOnly2).performClick();
        ((EditText) search.findViewById(R.id.edtASearchOptionsText)).setText("trip");
        search.findViewById(R.id.imgASearchOptionsOK).performClick();
        AppHarness.settle();
        layOut(search);
        // resultsView is the screen's results list, read directly from the field.
        List<String> shown = AppHarness.shownTexts(search.resultsView);
        assertTrue(shown.toString(), shown.contains("trip.mp3"));
        assertFalse(shown.toString(), shown.contains("trip.txt"));
    }

    /** A filter chosen after a first search narrows the next search: "> 1 MB" leaves only the big file. */
    @Test
    public void sizeFilterAppliesAfterAFirstSearch() throws Exception {
        File storage = emptyStorage();
        AppHarness.grantAllFilesAccess();
        // 1,200,000 bytes is above 1 MB by either reckoning (1,000,000 or 1,048,576); 2000 bytes
        // is far below.
        write(new File(storage, "Documents"), "report-big.txt", 1200000);
        write(new File(storage, "Documents"), "report-small.txt", 2000);
        // The search is opened straight from an Intent with the storage root as both current and
        // root path, without going through home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesActivitySearch.class)
                .putExtra("CURRENT_PATH", storage.getAbsolutePath()).putExtra("ROOT_PATH", storage.getAbsolutePath())
                .putExtra("STORAGE_TYPE", "Storage");
        FilesActivitySearch search = Robolectric.buildActivity(FilesActivitySearch.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edtASearchOptionsText)).setText("report");
        search.findViewById(R.id.imgASearchOptionsOK).performClick();
        AppHarness.settle();
        layOut(search);
        // Before the size filter both report files match; the small one is shown.
        assertTrue(AppHarness.shownTexts(search.resultsView).contains("report-small.txt"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Tapping the size filter after a search runs the search again with no second OK tap.
        search.findViewById(R.id.llASearchSize1mb2).performClick();
        AppHarness.settle();
        layOut(search);
        List<String> shown = AppHarness.shownTexts(search.resultsView);
        assertTrue(shown.toString(), shown.contains("report-big.txt"));
        assertFalse(shown.toString(), shown.contains("report-small.txt"));
    }

    /** The search opened from the photos keeps showing photos only after the phone is turned. */
    @Test
    public void photosSearchStaysOnPhotosAfterRotation() throws Exception {
        File storage = emptyStorage();
        AppHarness.grantAllFilesAccess();
        write(new File(storage, "DCIM"), "beach.jpg", 100);
        write(new File(storage, "Documents"), "beach.txt", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesActivitySearch.class)
                .putExtra("CURRENT_PATH", storage.getAbsolutePath()).putExtra("ROOT_PATH", storage.getAbsolutePath())
                .putExtra("STORAGE_TYPE", "PHOTOS");
        org.robolectric.android.controller.ActivityController<FilesActivitySearch> controller =
                Robolectric.buildActivity(FilesActivitySearch.class, intent).setup();
        AppHarness.settle();

        // the phone is turned
        android.content.res.Configuration landscape = new android.content.res.Configuration(
                controller.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the screen, and the new instance is made visible
        // before it is read.
        controller.configurationChange(landscape).visible();
        AppHarness.settle();
        FilesActivitySearch search = controller.get();
        // The PHOTOS option must be true in the rebuilt screen's search options, so it is carried
        // across the rebuild.
        assertTrue(search.searchOptions.options.toString(), search.searchOptions.options.get("PHOTOS"));
        layOut(search);
        List<String> shown = AppHarness.shownTexts(search.resultsView);
        assertTrue(shown.toString(), shown.contains("beach.jpg"));
        // beach.txt shares the name but is not a photo, so it stays out after the rotation.
        assertFalse(shown.toString(), shown.contains("beach.txt"));
    }
}
