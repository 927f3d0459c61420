package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.StorageFragment;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: open a SQLite file from the file browser and see its tables and views with row counts. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseDisplayTest {

    /**
     * The SQLite screens share one session; closing it keeps the next test off this test's
     * database.
     */
    @After
    public void closeSession() {
        SqliteScreens.closeSession();
    }

    /** Makes shop.db on the storage: table items (3 rows), table empty_t and view cheap. */
    static String makeDatabase() {
        File db = new File(AppHarness.mountStorage(), "shop.db");
        // Deleting first keeps rows from an earlier test in the same storage from adding up.
        SQLiteDatabase.deleteDatabase(db);
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        d.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, name TEXT, price REAL)");
        // Three rows; of them only plum, at 0.5, is under 1, so the view cheap holds one name.
        d.execSQL("INSERT INTO items (name, price) VALUES ('apple', 1.5), ('pear', 2.0), ('plum', 0.5)");
        d.execSQL("CREATE TABLE empty_t (x TEXT)");
        d.execSQL("CREATE VIEW cheap AS SELECT name FROM items WHERE price < 1");
        d.close();
        return db.getAbsolutePath();
    }

    /** Opens the database the way the file browser does and returns the shown DataBaseDisplay. */
    static DataBaseDisplay open(String path) {
        // A plain Activity is enough to start DataBaseDisplay from, the way the file browser does.
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        StorageFragment.openDatabaseDisplay(browser, path);
        Intent started = shadowOf(browser).getNextStartedActivity();
        DataBaseDisplay display = Robolectric.buildActivity(DataBaseDisplay.class, started).setup().get();
        AppHarness.settle();
        return display;
    }

    static RecyclerView laidOutList(DataBaseDisplay display) {
        RecyclerView list = display.findViewById(R.id.listDatabaseTableExplorer);
        // 1080 by 2000 pixels, so the rows get bound and can be read or tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** Taps the named object in the list and returns the Intent of the screen it starts. */
    static Intent tapObject(DataBaseDisplay display, String name) {
        RecyclerView list = laidOutList(display);
        // Only bound rows are searched, so the named object must fit in the laid-out height.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.txtdbitemname);
            if (name.equals(label.getText().toString())) {
                row.findViewById(R.id.llrDBDisplayInfo).performClick();
                return shadowOf(display).getNextStartedActivity();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void listsTablesAndViewsWithRowCounts() {
        DataBaseDisplay display = open(makeDatabase());
        List<String> texts = AppHarness.shownTexts(laidOutList(display));
        // Opening a file read-write may add Android's own android_metadata table, listed like any other.
        String listed = String.join("|", texts);
        // Each object shows its name, then its row count, or "view" for a view: empty_t has 0,
        // items 3, and the view comes after the tables.
        assertTrue(listed, listed.contains("empty_t|0 rows|items|3 rows|cheap|view"));
        // The header is the file name in capitals and the number of listed objects, which counts
        // android_metadata too if it was added.
        assertTrue(AppHarness.shownTexts(display.getWindow().getDecorView())
                .contains("SHOP.DB, " + display.tableAdapter.size()));
    }
}
