/*
 * Exercises the table grid: paging, sorting by tapping a column header, filtering as text is
 * typed, the auto-search checkbox and a table whose name holds a quote. openTable, idle, cell,
 * shownRows and title are also used by RowEditTest. The grid is read from the tblRows layout,
 * whose first two children are not data rows (child 0 is the header), and the title has the form
 * total/first-last.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: tap a table in the database screen and page, sort and filter its rows. */
@RunWith(RobolectricTestRunner.class)
public class TableDisplayTest {

    @After
    public void closeSession() {
        new DataBaseDisplayTest().closeSession();
    }

    /**
     * tapObject yields the Intent the database screen sends, from which the table screen is built
     * and then given time to load.
     */
    static TableDisplay openTable(String path, String table) {
        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        TableDisplay shown = Robolectric.buildActivity(TableDisplay.class,
                DataBaseDisplayTest.tapObject(display, table)).setup().get();
        idle();
        return shown;
    }

    static void idle() {
        // Runs every main-looper task due within 10 s of fake time, including ones posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    /** The shown text of cell col in data row row (0-based) of the grid. */
    static String cell(TableDisplay t, int row, int col) {
        LinearLayout rows = t.findViewById(R.id.tblRows);
        // Data row row is child 2 + row; cell(t, 0, 1) reads child 2, then its TextView at index
        // 1.
        return ((TextView) ((LinearLayout) rows.getChildAt(2 + row)).getChildAt(col)).getText().toString();
    }

    static int shownRows(TableDisplay t) {
        return ((LinearLayout) t.findViewById(R.id.tblRows)).getChildCount() - 2;
    }

    static String title(TableDisplay t) {
        return ((TextView) t.findViewById(R.id.tabledisplay_title_info)).getText().toString();
    }

    @Test
    public void pagesSortsAndFilters() {
        String path = DataBaseDisplayTest.makeDatabase();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // 147 new rows plus the 3 fixture rows make 150, with prices 1 to 147.
        for (int i = 1; i <= 147; i++) {
            d.execSQL("INSERT INTO items (name, price) VALUES (?, ?)", new Object[]{"n" + i, i});
        }
        d.close();
        TableDisplay t = openTable(path, "items");
        // Pages hold 100 rows: page one is 1-100 and the next page shows rows 101-150, 50 of them,
        // ending with n147.
        assertEquals("150/1-100", title(t));
        assertEquals(100, shownRows(t));
        assertEquals("apple", cell(t, 0, 1));

        t.findViewById(R.id.llTblDisplayNext).performClick();
        idle();
        assertEquals("150/101-150", title(t));
        assertEquals(50, shownRows(t));
        assertEquals("n147", cell(t, 49, 1));
        t.findViewById(R.id.llTblDisplayBegin).performClick();

        // Header child 2 is the price column; the first tap sorts ascending (plum's 0.5 first),
        // the second descending (147 first).
        LinearLayout header = (LinearLayout) ((LinearLayout) t.findViewById(R.id.tblRows)).getChildAt(0);
        header.getChildAt(2).performClick();                      // price asc
        assertEquals("0.5", cell(t, 0, 2));
        // Fetched again because the first tap may have replaced the header row.
        header = (LinearLayout) ((LinearLayout) t.findViewById(R.id.tblRows)).getChildAt(0);
        header.getChildAt(2).performClick();                      // price desc
        assertEquals("147.0", cell(t, 0, 2));

        EditText value = t.findViewById(R.id.edttblfilter_val1);   // column "name", operator "with"
        value.setText("n14");
        idle();
        // "n14" matches n14 and n140 to n147, 9 rows; the descending price sort still holds, so
        // n147 comes first.
        assertEquals("9/1-9", title(t));
        assertEquals(9, shownRows(t));
        assertEquals("n147", cell(t, 0, 1));
    }

    /** The "Auto search" box: off, typing waits for the search icon; the choice is kept for the next table. */
    @Test
    public void autoSearchBoxTurnsTypingFilterOff() {
        String path = DataBaseDisplayTest.makeDatabase();
        TableDisplay t = openTable(path, "items");
        CheckBox auto = t.findViewById(R.id.chkTableFilterSearchAuto);
        // One click unchecks the box, as the last assertion expects it unchecked later.
        auto.performClick();
        ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("pl");
        idle();
        // With the box off, typing "pl" changes nothing until the search icon is tapped, which
        // leaves apple and plum.
        assertEquals("3/1-3", title(t));
        t.findViewById(R.id.imgTableFilterSearch).performClick();
        idle();
        assertEquals("2/1-2", title(t));                          // apple, plum
        // The session is closed so the table opens afresh and must take the unchecked state from
        // the kept choice.
        SqliteScreens.closeSession();
        assertFalse(((CheckBox) openTable(path, "items").findViewById(R.id.chkTableFilterSearchAuto)).isChecked());
    }

    /** A table whose name holds a quote is browsed, filtered and takes new rows (quoting of the built SQL). */
    @Test
    public void quotedTableName() {
        String path = DataBaseDisplayTest.makeDatabase();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("CREATE TABLE \"it's\" (id INTEGER PRIMARY KEY, who TEXT)");
        // The doubled quote in 'o''neil' stores o'neil; filtering on "o'n" must not break the SQL
        // the screen builds.
        d.execSQL("INSERT INTO \"it's\" (who) VALUES ('o''neil'), ('bob')");
        d.close();
        TableDisplay t = openTable(path, "it's");
        assertEquals("2/1-2", title(t));
        assertFalse(t.findViewById(R.id.cardError).isShown());
        ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("o'n");
        idle();
        assertEquals("1/1-1", title(t));
        assertEquals("o'neil", cell(t, 0, 1));

        t.findViewById(R.id.cardfab_add_newrow).performClick();
        RowDisplayForInsert insert = Robolectric.buildActivity(RowDisplayForInsert.class,
                shadowOf(t).getNextStartedActivity()).setup().get();
        // Only column 1 (who) is filled; the new row gets id 3, after the two rows already there.
        RowEditTest.type(insert, 1, "zed");
        insert.findViewById(R.id.cardRowInsertAdd).performClick();
        idle();
        assertTrue(insert.isFinishing());
        SQLiteDatabase r = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = r.rawQuery("select who from \"it's\" where id = 3", null);
        assertTrue(c.moveToFirst());
        assertEquals("zed", c.getString(0));
        c.close();
        r.close();
    }
}
