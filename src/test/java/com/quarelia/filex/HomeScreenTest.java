/*
 * Robolectric tests that drive the home activity and the screens it starts, then check what ends
 * up on screen or on disk. Each test first prepares storage through
 * FilesActivitySearchTest.emptyStorage or AppHarness.mountStorage, adds files with putFile, and
 * starts the home through AppHarness.startHome. It then reads the visible texts after
 * FilesActivitySearchTest.layOut. Robolectric only records activities that the code starts, so
 * each test takes the recorded intent from the shadow and builds the next screen itself with
 * Robolectric.buildActivity. AppHarness.settle runs after each step that leaves work pending.
 */
package com.quarelia.filex;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.Settings.FileXSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import app.adapters.AboutDialog;
import app.bottomsheet.DeleteFilesSheet;
import app.util.AppUtils;
import app.util.AppUtils2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: storage tiles, category row and recent files, pull to refresh, the selection bar of the
 * recent list, the all-files-access gate and the left drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Creates the folder if needed, writes the text as UTF-8 and returns the file so a test can
     * later check that it still exists; an existing file of that name is overwritten.
     */
    private static File putFile(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * The view under the id must be a TextView, or the cast fails; the text is returned as a plain
     * String so that it can be matched and compared.
     */
    private static String textOf(SuperExploperActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsStorageTilesCategoriesAndRecentFiles() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        AppHarness.grantAllFilesAccess();
        putFile(new File(storage, "Documents"), "meeting-notes.txt", "agenda");
        putFile(storage, "todo.txt", "milk");
        // Used memory is total minus available, 4,000,000,000 − 1,000,000,000 = 3,000,000,000
        // bytes; the expected "3.00 GB/4.00 GB" therefore implies units of 1,000,000,000 bytes.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);

        SuperExploperActivity home = AppHarness.startHome();

        // Only the shape of the storage figure is checked: any text ending in B, then a slash,
        // then any text ending in B.
        assertTrue(textOf(home, R.id.txtHomeTopListStorageNum).matches(".+B/.+B"));
        // Swapping commas for dots lets the check pass in locales that write a decimal comma.
        assertEquals("3.00 GB/4.00 GB", textOf(home, R.id.txtHomeTopListRamNum).replace(',', '.'));
        // The app count must be digits followed by " apps"; the number itself is not checked.
        assertTrue(textOf(home, R.id.txtHomeTopListAppsNum).matches("\\d+ apps"));
        List<String> shown = AppHarness.shownTexts(FilesActivitySearchTest.layOut(home));
        for (String label : new String[]{"Internal storage", "Memory", "Apps", "Downloads", "Photos", "Movies", "Music",
                "Documents", "Cloud", "Vault", "Recycle bin", "Recent", "Favourites", "meeting-notes.txt"}) {
            assertTrue(label + " in " + shown, shown.contains(label));
        }
        // frequency counts exact matches only, so a label such as "Internal storage (2)" would not
        // count toward the two.
        assertEquals(shown.toString(), 2, java.util.Collections.frequency(shown, "Internal storage")); // tile, header
    }

    @Test
    public void pullingTheListDownReloadsRecentFiles() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        putFile(new File(storage, "Documents"), "meeting-notes.txt", "agenda");
        SuperExploperActivity home = AppHarness.startHome();
        assertFalse(AppHarness.shownTexts(FilesActivitySearchTest.layOut(home)).contains("minutes.txt"));
        putFile(new File(storage, "Documents"), "minutes.txt", "done");

        pullDown(home.findViewById(R.id.pullRefreshHome));

        assertTrue(AppHarness.shownTexts(FilesActivitySearchTest.layOut(home)).contains("minutes.txt"));
    }

    /** A finger pulls the view down from its top, as a pull to refresh does. */
    public static void pullDown(View list) {
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 300, 500, 0));
        // Lets the reload started by the release finish before the caller reads the list.
        AppHarness.settle();
    }

    @Test
    public void categoriesListTheFilesOfTheirKind() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        AppHarness.grantAllFilesAccess();
        putFile(new File(storage, "Download"), "report.pdf", "pdf");
        putFile(new File(storage, "Music"), "song.mp3", "mp3");
        putFile(new File(storage, "Documents"), "notes.txt", "text");
        putFile(new File(storage, "Documents"), "plan.txt", "text"); // the Documents tile opens the fullest folder
        putFile(new File(storage, "Movies"), "clip.mp4", "mp4");
        SuperExploperActivity home = AppHarness.startHome();

        // tiles[i] is paired with shows[i]: each tap must open a FilesActivity that shows the file
        // of that category.
        int[] tiles = {R.id.llHomeDownloads, R.id.llHomeMusic, R.id.llHomeDocs};
        String[] shows = {"report.pdf", "song.mp3", "notes.txt"};
        for (int i = 0; i < tiles.length; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // one tap a second
            FilesActivitySearchTest.layOut(home).findViewById(tiles[i]).performClick();
            // The tap only records the intent, so the files screen is built from it here and laid
            // out before its texts are read.
            FilesActivity files = Robolectric.buildActivity(FilesActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();
            AppHarness.settle();
            FilesActivitySearchTest.layOut(files);
            List<String> texts = AppHarness.shownTexts(files.getWindow().getDecorView());
            assertTrue(shows[i] + " in " + texts, texts.contains(shows[i]));
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        // The film tile opens a photo grid instead of a file list, and the grid must hold exactly
        // one item for the single clip.mp4.
        FilesActivitySearchTest.layOut(home).findViewById(R.id.llHomeFilm).performClick();
        com.quarelia.filex.PhotoDisplay.PhotoActivity movies = Robolectric.buildActivity(
                com.quarelia.filex.PhotoDisplay.PhotoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        assertEquals(1, ((RecyclerView) movies.findViewById(R.id.rclPhotoGrid)).getAdapter().getItemCount());
    }

    /** Documents in two folders: the category's bar keeps both folders, and tapping the second lists its files. */
    @Test
    public void documentsPathBarKeepsEveryFolder() throws Exception {
        // Documents holds two files and Download holds one; the test expects both folders as chips
        // in the path bar of the documents category.
        File storage = FilesActivitySearchTest.emptyStorage();
        AppHarness.grantAllFilesAccess();
        putFile(new File(storage, "Documents"), "notes.txt", "text");
        putFile(new File(storage, "Documents"), "plan.txt", "text");
        putFile(new File(storage, "Download"), "report.pdf", "pdf");
        SuperExploperActivity home = AppHarness.startHome();
        FilesActivitySearchTest.layOut(home).findViewById(R.id.llHomeDocs).performClick();
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(files);

        RecyclerView bar = files.findViewById(R.id.rcvStorageTopPathsBar);
        View second = null;
        // Only the bar's laid-out children are scanned. The chip text is trimmed before the
        // comparison, and the clickable part of the matching chip is kept.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView chip = bar.getChildAt(i).findViewById(R.id.topCardTxtFolderName);
            if (chip.getText().toString().trim().equals("Download")) {
                second = bar.getChildAt(i).findViewById(R.id.lltopCardFolderName);
            }
        }
        assertNotNull(AppHarness.shownTexts(bar).toString(), second);
        second.performClick();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(files);
        // After the tap, the list must hold the Download file and no longer the Documents file.
        List<String> shown = AppHarness.shownTexts(files.findViewById(R.id.recyclerAudioFileView));
        assertTrue(shown.toString(), shown.contains("report.pdf"));
        assertFalse(shown.toString(), shown.contains("notes.txt"));
    }

    @Test
    public void withoutAllFilesAccessHomeOpensPermissionIntro() {
        AppHarness.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        // Setting MANAGE_EXTERNAL_STORAGE to MODE_IGNORED for this app's uid and package makes the
        // home see no all-files access.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        SuperExploperActivity home = AppHarness.startHome();

        // Without access, the home must start the permission intro for result with request code
        // 200 and must not load its storage list.
        ShadowActivity.IntentForResult intro = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileXPermission.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(200, intro.requestCode);
        assertEquals(null, home.storageList);
        FileXPermission screen = Robolectric.buildActivity(FileXPermission.class, intro.intent).setup().get();
        assertFalse(screen.isFinishing());

        // The user backs out of the intro without granting access, and the home comes back on top.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The calls follow the real lifecycle: the home pauses, the intro is backed out of, its
        // result code and intent go back to the home, and only then does the home resume. Given
        // that result, the home must finish and must not start the intro again.
        instrumentation.callActivityOnPause(home);
        screen.onBackPressed();
        shadowOf(home).receiveResult(intro.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        instrumentation.callActivityOnResume(home);
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void leftDrawerOpensAboutSettingsAndUnpaidPremium() {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        // The drawer is opened through its button, and rows are looked up by their title strings,
        // so the test does not depend on row order.
        home.findViewById(R.id.imgHomeDrawerLeft).performClick();
        AppHarness.settle();
        ListView drawer = home.findViewById(R.id.main_screen_left_drawer);

        drawerRow(home, drawer, home.getString(R.string.about_me)).performClick();
        AppHarness.settle();
        // The about dialog is looked up by its fragment tag "about me", and it must be attached.
        Fragment about = home.getSupportFragmentManager().findFragmentByTag("about me");
        assertTrue(about instanceof AboutDialog && about.isAdded());

        drawerRow(home, drawer, home.getString(R.string.left_drawer_premium)).performClick();
        Intent premium = shadowOf(home).getNextStartedActivity();
        assertEquals(FileXPremium.class.getName(), premium.getComponent().getClassName());
        FileXPremium premiumScreen = Robolectric.buildActivity(FileXPremium.class, premium).setup().get();
        AppHarness.settle();
        // Pressing buy on the premium screen must neither close it nor switch the app to the pro
        // version.
        premiumScreen.findViewById(R.id.txtBuyPremiumOK).performClick();
        AppHarness.settle();
        assertFalse(premiumScreen.isFinishing());
        assertFalse(AppUtils.isProVersion(premiumScreen));

        drawerRow(home, drawer, home.getString(R.string.settings)).performClick();
        // Settings is started for result with request code 300.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileXSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(300, settings.requestCode);
    }

    @Test
    public void longPressOnRecentFileShowsSelectionBarAndDeletesIntoRecycleBin() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        File notes = putFile(new File(storage, "Documents"), "meeting-notes.txt", "agenda");
        SuperExploperActivity home = AppHarness.startHome();
        View bar = home.findViewById(R.id.cardMainScreenBottomBar);
        // The selection bar starts hidden and appears only after a long press.
        assertEquals(View.GONE, bar.getVisibility());

        View row = rowShowing(FilesActivitySearchTest.layOut(home), "meeting-notes.txt");
        assertTrue(row.performLongClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The cancel label carries the count of selected files, here "Cancel 1" for one row if the
        // cancel string reads "Cancel".
        assertEquals(home.getString(R.string.cancel) + " 1", textOf(home, R.id.txtRecentLongClickCancel));

        bar.findViewById(R.id.llRecentLongClickDelete).performClick();
        AppHarness.settle();
        // The delete sheet is found under the tag from DeleteFilesSheet.buildRequestKey.
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag(DeleteFilesSheet.buildRequestKey());
        assertNotNull(sheet);
        sheet.getView().findViewById(R.id.llDeleteIntoRecycleBin).performClick();
        AppHarness.settle();
        assertFalse(notes.exists());
        File trash = new File(AppUtils2.getTrashFolder(home).getFilePath());
        String binned = null;
        // Names starting with "meta_" are skipped, so binned ends up holding the contents of the
        // last other file in the trash folder; here that must be the original "agenda".
        for (File kept : trash.listFiles()) {
            if (!kept.getName().startsWith("meta_")) {
                binned = new String(Files.readAllBytes(kept.toPath()), "UTF-8");
            }
        }
        assertEquals("agenda", binned);
        // After the delete, the bar is hidden again and the file is gone from the recent list.
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(AppHarness.shownTexts(FilesActivitySearchTest.layOut(home)).contains("meeting-notes.txt"));
    }

    @Test
    public void selectionBarSharesTheSelectedRecentFile() throws Exception {
        File storage = FilesActivitySearchTest.emptyStorage();
        putFile(new File(storage, "Documents"), "meeting-notes.txt", "agenda");
        Context context = RuntimeEnvironment.getApplication();
        // A made-up mail activity with an ACTION_SEND filter for any MIME type gives the share a
        // target to resolve to.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("*/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, sends);
        SuperExploperActivity home = AppHarness.startHome();

        rowShowing(FilesActivitySearchTest.layOut(home), "meeting-notes.txt").performLongClick();
        home.findViewById(R.id.llRecentLongClickShare).performClick();

        // The chooser is read from the Application's shadow, so the test expects it to be started
        // through the application context. The real send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf((android.app.Application) context).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be a MediaStore Files content URI on the "external" volume with
        // id 1, not a file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The recent-list row (its clickable part) that shows this file name. */
    private static View rowShowing(View root, String name) {
        // Only laid-out children of the recent list are searched, and the name is compared as a
        // CharSequence against the row's file-name view. If no row matches, an AssertionError
        // lists every text shown.
        RecyclerView list = root.findViewById(R.id.rcvHome);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rlRecentListRow);
            TextView nameView = list.getChildAt(i).findViewById(R.id.txtRecentFileName);
            if (row != null && name.contentEquals(nameView.getText())) {
                return row;
            }
        }
        throw new AssertionError("no recent row " + name + " in " + AppHarness.shownTexts(list));
    }

    /** The drawer row (its clickable part) that shows this title. */
    private static View drawerRow(SuperExploperActivity home, ListView drawer, String title) {
        // Only rows the ListView has created as children are searched. The returned view is the
        // inner clickable layout of the row, not the row itself.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            TextView titleView = row.findViewById(R.id.txtLeftDrawerMidtitle);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return row.findViewById(R.id.leftdrawer_itemrl);
            }
        }
        throw new AssertionError("no drawer row " + title + " in " + AppHarness.shownTexts(drawer));
    }
}
