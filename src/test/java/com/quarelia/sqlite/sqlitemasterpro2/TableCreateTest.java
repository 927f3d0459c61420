package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TableCreateTest {

    @After
    public void closeSession() {
        SqliteScreens.closeSession();
    }

    @Test
    public void designedTableIsCreatedWithTypesKeyAndNotNull() {
        File db = SqliteScreens.createDatabase("shop.db", "create table items(id INTEGER)");
        DataBaseDisplay display = SqliteScreens.openDatabase(db);

        display.findViewById(R.id.dbdisplay_table_add).performClick();
        TableCreate create = SqliteScreens.startNext(display, TableCreate.class);
        ((EditText) create.findViewById(R.id.edtNewTableName)).setText("people");
        // The screen starts with the ID column row and this adds a second, hence the count of 2
        // once laid out.
        create.findViewById(R.id.imgcreate_buttonNewCol).performClick();
        SqliteScreens.layout(create);

        RecyclerView rows = create.findViewById(R.id.rcvTableSchema);
        assertEquals(2, rows.getChildCount());
        // first row: the given ID column becomes the primary key
        row(rows, 0).findViewById(R.id.txtTableSchemaPrimaryKey).performClick();
        SqliteScreens.choosePopupItem("Y");
        // second row: name TEXT NOT NULL
        ((EditText) row(rows, 1).findViewById(R.id.edtTableSchemaColName)).setText("name");
        row(rows, 1).findViewById(R.id.txtTableSchemaColType).performClick();
        SqliteScreens.choosePopupItem("TEXT");
        // Re-laying out after a popup choice rebinds the rows, so the next lookup sees the changed
        // row.
        SqliteScreens.layout(create);
        row(rows, 1).findViewById(R.id.txtTableSchemaNotNull).performClick();
        SqliteScreens.choosePopupItem("Y");
        SqliteScreens.layout(create);
        assertEquals("TEXT", ((TextView) row(rows, 1).findViewById(R.id.txtTableSchemaColType)).getText().toString());

        create.findViewById(R.id.txtSqliteTableCreate).performClick();
        // Advancing the clock by 1.3 s also runs tasks posted with a delay within that span; the
        // create step must have finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        SQLiteDatabase check = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = check.rawQuery("select name, type, \"notnull\", pk from pragma_table_info(?) order by cid",
                new String[]{"people"})) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Fields are name|type|notnull|pk: ID is the key and nullable, name is NOT NULL and
            // not a key.
            assertEquals("ID|INTEGER|0|1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
            c.moveToNext();
            assertEquals("name|TEXT|1|0", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
        } finally {
            check.close();
        }
    }

    private static View row(RecyclerView rows, int position) {
        // Returns null for an unbound position, which is why the test lays out before each lookup.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
