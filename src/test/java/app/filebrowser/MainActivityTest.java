/*
 * Exercises MainActivity, the SQLite home screen, under Robolectric. The tests cover its tab
 * titles and pages, creating a database from the storage tab, listing installed apps, keeping the
 * last opened folder, and reopening a database read-only from the RECENT tab. Each test mounts
 * storage and grants access through AppHarness before starting the activity. Rows are found by the
 * texts they show, clicked with performClick, and then the main looper is idled or settled. The
 * static SuperExploperActivity.pendingSession is shared with other screens, and the read-only test
 * closes each session it creates.
 */
package app.filebrowser;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsTabsAndCreatesNewDatabase() {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // The storage permission is granted through the shadow application, so the activity starts
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A launcher Intent naming MainActivity, like the one the system sends from the app icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppHarness.settle();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The free version has a fifth tab, PRO, so the expected titles depend on isFreeVersion:
        // four titles normally, five in the free version.
        List<String> expected = new ArrayList<>(Arrays.asList("STORAGE", "RECENT", "APPS", "SCHEDULES"));
        if (SqliteMasterHelper.isFreeVersion(home)) {
            expected.add("PRO");
        }
        assertEquals(expected, titles);
        // shownTexts must contain the first three titles, so those tabs have to be visible and not
        // merely present in the TabLayout.
        assertTrue(AppHarness.shownTexts(tabs).containsAll(Arrays.asList("STORAGE", "RECENT", "APPS")));
        // Selecting from the last tab back to the first makes each page the pager's current item
        // once. Idling the looper lets the pager apply the switch before the page index and the
        // fragment's view are checked.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, home.pager.getCurrentItem());
            assertTrue(titles.get(i), home.pagerAdapter.hf[i].getView() != null);
        }

        Fragment storageTab = home.pagerAdapter.hf[0];
        assertTrue(storageTab instanceof StorageFragment);
        // The add-database card opens NewDatabaseDialog, which is found afterwards by its tag,
        // fragment_edit_name.
        storageTab.getView().findViewById(R.id.cardfab_add_newdb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewDatabaseDialog dialog = (NewDatabaseDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ((EditText) dialog.getDialog().findViewById(R.id.edtNewDBName)).setText("notes.db");
        dialog.getDialog().findViewById(R.id.cardNewDBCreate).performClick();

        // The new file is expected in the storage tab's current folder, and the next assertion
        // pins that folder to the mounted storage root.
        File created = new File(((StorageFragment) storageTab).currentPath, "notes.db");
        assertEquals(storage.getPath(), ((StorageFragment) storageTab).currentPath);
        assertTrue(DatabaseManager.isSqliteFile(created.getPath()));
        // 2.5 seconds of looper time pass before the dialog is expected to be removed, so its
        // closing may wait on posted or delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(dialog.isAdded());
    }

    /** The Apps tab's Refresh lists the installed apps once their load ends. */
    @Test
    public void appsTabRefreshListsInstalledApps() throws Exception {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // An app labelled Pocket Notes is installed first, and its label is what the list must
        // show after the refresh.
        com.quarelia.filex.FileXAppsTest.install("org.example.notes", "Pocket Notes", false);
        MainActivity home = AppHarness.startSqliteHome();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab index 2 is APPS in the title order checked by the first test.
        AppHarness.settle();

        home.findViewById(R.id.cardAppsRefresh).performClick();
        View apps = home.findViewById(R.id.rclAppsView);
        // Polls for up to 200 rounds, each a 50 ms real sleep followed by a looper idle, which is
        // 10 seconds at most, until rclAppsView becomes visible. The sleeps let work outside the
        // main looper progress, and each idle delivers whatever it posted. If the list never
        // appears, the assertion below prints the texts that were shown.
        for (int wait = 0; wait < 200 && apps.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The whole screen is laid out so the app list's rows exist before their texts are read.
        com.quarelia.filex.FilesActivitySearchTest.layOut(home);
        assertTrue(AppHarness.shownTexts(apps).toString(), AppHarness.shownTexts(apps).contains("Pocket Notes"));
    }

    /** The storage tab opens again in the last folder shown, also when its name holds '='. */
    @Test
    public void storageTabReopensLastFolderWithEqualsSign() {
        // The folder name q=1 puts an equals sign into the path that has to be saved and restored.
        File folder = new File(AppHarness.mountStorage(), "q=1");
        assertTrue(folder.mkdirs());
        AppHarness.grantAllFilesAccess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = AppHarness.startSqliteHome();
        com.quarelia.filex.FilesActivitySearchTest.layOut(home);
        androidx.recyclerview.widget.RecyclerView files = home.findViewById(R.id.rclFileView);
        // Every row showing q=1 is clicked, not only the first one.
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (AppHarness.shownTexts(row).contains("q=1")) {
                row.findViewById(R.id.llrStorageFileFull).performClick();
            }
        }
        assertEquals(folder.getPath(), ((StorageFragment) home.pagerAdapter.hf[0]).currentPath);

        // A second, fresh MainActivity must open its storage tab in the same folder, so the last
        // path outlives the first activity.
        MainActivity again = AppHarness.startSqliteHome();
        assertEquals(folder.getPath(), ((StorageFragment) again.pagerAdapter.hf[0]).currentPath);
    }

    /** A database opened once is listed under RECENT, and its row's "Open read-only" opens it read-only. */
    @Test
    public void recentRowOpensDatabaseReadOnly() {
        File db = new File(AppHarness.mountStorage(), "recent.db");
        // Opening and closing at once leaves an empty but valid SQLite file for the row to open.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null).close();
        AppHarness.grantAllFilesAccess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = AppHarness.startSqliteHome();
        tapRow(home, R.id.rclFileView, "recent.db", R.id.llrStorageFileFull);
        // Opening the database leaves a session in the static pendingSession. It is closed here
        // before the RECENT step, and the session the read-only open creates is closed at the end.
        com.quarelia.filex.SuperExploperActivity.pendingSession.close2();

        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab index 1 is RECENT, and its refresh card reloads the history list so the database
        // opened above appears in it.
        AppHarness.settle();
        home.findViewById(R.id.cardHistoryRefresh).performClick();
        // Clearing the recorded starts makes the next getNextStartedActivity return what the popup
        // starts, not the earlier open.
        shadowOf(home).clearNextStartedActivities();
        tapRow(home, R.id.rclHistoryView, "recent.db", R.id.imgFragmentHistDisplayMore);
        // The history row's more button shows a PopupMenu. The test calls its item-click listener
        // directly with the read-only item instead of tapping a menu row.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_hist_open_readonly));

        assertEquals(com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The session the popup prepared must hold a database opened read-only.
        assertTrue(com.quarelia.filex.SuperExploperActivity.pendingSession.database.isReadOnly());
        com.quarelia.filex.SuperExploperActivity.pendingSession.close2();
    }

    /** Taps the given part of the shown row of the list that shows the given text. */
    private static void tapRow(MainActivity home, int list, String text, int part) {
        // The screen is laid out first so the list's rows exist. Only the first row showing the
        // text is clicked, and part is the id of a view inside that row.
        com.quarelia.filex.FilesActivitySearchTest.layOut(home);
        androidx.recyclerview.widget.RecyclerView rows = home.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHarness.shownTexts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).findViewById(part).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHarness.shownTexts(rows));
    }
}
