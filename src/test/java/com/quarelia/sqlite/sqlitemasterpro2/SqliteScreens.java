package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.filebrowser.StorageFragment;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.SuperExploperActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the SQLite browser screens: a small database on storage and the screen steps between them. */
final class SqliteScreens {

    private SqliteScreens() {
    }

    /** Closes and forgets the database session a test left open (for the tests' @After). */
    static void closeSession() {
        // pendingSession is static and outlives a test. Closing it and clearing it keeps it out of
        // the next test.
        if (SuperExploperActivity.pendingSession != null) {
            SuperExploperActivity.pendingSession.close2();
            SuperExploperActivity.pendingSession = null;
        }
    }

    /** Creates a database file on the mounted storage and runs the given statements in it. */
    static File createDatabase(String name, String... statements) {
        File file = new File(AppHarness.mountStorage(), name);
        // Removes any file of that name so the statements run on an empty database.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.close();
        return file;
    }

    /** Opens the database browser the way the app does and lets its table list load. */
    static DataBaseDisplay openDatabase(File db) {
        // Cleared first, so no earlier session is carried into this one.
        SuperExploperActivity.pendingSession = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StorageFragment.openDatabaseDisplay(host, db.getPath());
        DataBaseDisplay display = startNext(host, DataBaseDisplay.class);
        AppHarness.settle();
        return display;
    }

    /** Opens the per-object menu of the named table in the database browser and picks an item of it. */
    static void chooseObjectMenuItem(DataBaseDisplay display, String table, String item) {
        // Rows exist only after layout. Only rows laid out inside the 2220 pixel height are
        // searched.
        layout(display);
        androidx.recyclerview.widget.RecyclerView list = display.tableRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView name = row.findViewById(com.quarelia.filex.R.id.txtdbitemname);
            if (name != null && table.contentEquals(name.getText())) {
                row.findViewById(com.quarelia.filex.R.id.imgDBDisplayMore).performClick();
                choosePopupItem(item);
                return;
            }
        }
        // Fails the test when no laid-out row has that table name.
        throw new AssertionError("no row for " + table);
    }

    /** Builds the activity that the given one has just started, from the Intent it sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays out a view tree so lists bind their rows. */
    static void layout(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The content is marked for layout, then measured and laid out at a fixed 1080 by 2220 so
        // lists bind their rows.
        activity.findViewById(android.R.id.content).requestLayout();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2220);
    }

    /** Picks the item with the given title in the popup menu shown last. */
    static void choosePopupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no popup menu shown", popup);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // Calls the item listener directly, so no click on the shown popup is needed.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }
}
