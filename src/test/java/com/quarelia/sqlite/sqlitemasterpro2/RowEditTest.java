/*
 * Drives the table screen's row insert, update and delete flows under Robolectric and checks each
 * result in the database file itself. Each test opens the items table, clicks a control, builds
 * the activity the table started from its captured Intent, edits fields, confirms, then asserts
 * the editor's finishing state and the rows read back. The helpers type into an editor's list
 * field, tap the latest dialog's OK button and list rows as "name:price" in id order;
 * TableDisplayTest also uses type. The second test moves a row's id while its editor is open and
 * expects the update to be refused.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: add a row with the table's "+" button, and update and delete a row in the row editor. */
@RunWith(RobolectricTestRunner.class)
public class RowEditTest {

    @After
    public void closeSession() {
        new DataBaseDisplayTest().closeSession();
    }

    /** Types text into the editor field of column position col. */
    static void type(Activity editor, int col, String text) {
        // The list must be measured and laid out at a fixed size before use: unbound positions
        // have no view holder, so findViewHolderForAdapterPosition would return null and the next
        // lines would throw.
        RecyclerView list = editor.findViewById(R.id.rclViewRowForInsert);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // col is an adapter position; the tests use 1 for name and 2 for price and leave 0
        // untouched.
        EditText field = list.findViewHolderForAdapterPosition(col).itemView.findViewById(R.id.grid_item_edit);
        field.setText(text);
    }

    /** Taps the confirm button of the shown confirmation dialog. */
    static void confirm() {
        // Idling first lets the dialog the click posted appear; idling after lets the work started
        // by OK finish before the caller asserts.
        TableDisplayTest.idle();
        // If no dialog was shown this is null and the click below throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtInfoOK).performClick();
        TableDisplayTest.idle();
    }

    /**
     * Opens its own read-only connection, so it sees what the app wrote to the file; ordering by
     * id means a row whose id changes moves in the list.
     */
    static List<String> names(String path) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("select name || ':' || price from items order by id", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        d.close();
        return names;
    }

    @Test
    public void insertUpdateAndDeleteRows() {
        String path = DataBaseDisplayTest.makeDatabase();
        TableDisplay table = TableDisplayTest.openTable(path, "items");

        // Robolectric records started activities instead of launching them, so each editor is
        // built from the Intent the table sent.
        table.findViewById(R.id.cardfab_add_newrow).performClick();
        Intent toInsert = shadowOf(table).getNextStartedActivity();
        RowDisplayForInsert insert = Robolectric.buildActivity(RowDisplayForInsert.class, toInsert).setup().get();
        type(insert, 1, "kiwi");
        type(insert, 2, "3.25");
        insert.findViewById(R.id.cardRowInsertAdd).performClick();
        TableDisplayTest.idle();
        assertTrue(insert.isFinishing());
        // The table only reloads once the result is handed back; 3 fixture rows plus kiwi give the
        // title "4/1-4" (total/first-last) and put kiwi at data row 3.
        shadowOf(table).receiveResult(toInsert, Activity.RESULT_OK, null);
        TableDisplayTest.idle();
        assertEquals("4/1-4", TableDisplayTest.title(table));
        assertEquals("kiwi", TableDisplayTest.cell(table, 3, 1));

        table.findViewById(R.id.llTblDisplayEdit).performClick();          // row 0 is selected: apple
        RowDisplayForUpdate update = Robolectric.buildActivity(RowDisplayForUpdate.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        type(update, 1, "green apple");
        update.findViewById(R.id.cardRowUpdate).performClick();
        confirm();
        assertTrue(update.isFinishing());
        // Only the name was typed, so price 1.5 is kept.
        assertEquals("green apple:1.5", names(path).get(0));

        // The selection is still row 0, now "green apple", so the delete removes it and leaves
        // pear, plum, kiwi.
        table.findViewById(R.id.llTblDisplayEdit).performClick();
        RowDisplayForUpdate delete = Robolectric.buildActivity(RowDisplayForUpdate.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.cardRowDeleteForUpdate).performClick();
        confirm();
        assertTrue(delete.isFinishing());
        assertEquals(java.util.Arrays.asList("pear:2.0", "plum:0.5", "kiwi:3.25"), names(path));
    }

    @Test
    public void updateOfRowChangedMeanwhileShowsError() {
        String path = DataBaseDisplayTest.makeDatabase();
        TableDisplay table = TableDisplayTest.openTable(path, "items");
        table.findViewById(R.id.llTblDisplayEdit).performClick();          // row 0 is selected: apple
        RowDisplayForUpdate update = Robolectric.buildActivity(RowDisplayForUpdate.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        // meanwhile another statement gives apple a new id
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("update items set id = 10 where id = 1");
        d.close();
        type(update, 1, "green apple");
        update.findViewById(R.id.cardRowUpdate).performClick();
        confirm();
        // The refused update leaves the editor open with its error card visible.
        assertFalse(update.isFinishing());
        assertEquals(View.VISIBLE, update.findViewById(R.id.cardError).getVisibility());
        // apple keeps its old name and now sorts last because its id is 10.
        assertEquals(java.util.Arrays.asList("pear:2.0", "plum:0.5", "apple:1.5"), names(path));
    }
}
