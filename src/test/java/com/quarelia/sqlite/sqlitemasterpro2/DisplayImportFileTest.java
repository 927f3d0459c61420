/*
 * Tests importing a CSV file into a table through the import screen. Tapping OK parses the file
 * and shows a status dialog; its positive button commits the rows and finishes the screen, and its
 * negative button rolls them back. Rows are read through the shared session's connection, so rows
 * of a still-open import transaction are visible. The second test keeps one import screen and
 * rewrites import.csv between three runs. A cancel, a line with too many values and a duplicate
 * key each leave only the row that was there before.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayImportFileTest {

    @After
    public void closeSession() {
        // Closes the shared session so the next test's database is not still attached.
        SqliteScreens.closeSession();
    }

    @Test
    public void csvFileIsImportedAndCommitted() throws Exception {
        File db = SqliteScreens.createDatabase("shop.db",
                "create table items(id INTEGER PRIMARY KEY, name TEXT, price REAL)");
        // import.csv at the storage root is the file the screen offers first
        write(new File(db.getParentFile(), "import.csv"), "id,name,price\n1,'pen, blue',1.5\n2,ink,\n");
        DisplayImportFile importer = openImport(db);

        importer.findViewById(R.id.txtSqliteImportOK).performClick();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        // "3 lines" counts the header line plus the two data lines.
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Parsed file and processed 3 lines."));
        status.onBackPressed();                     // the back key leaves the choice open
        assertTrue(status.isShowing());
        status.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the table is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(importer.isFinishing());
        // The single-quoted field keeps its inner comma and loses its quotes, and the empty price
        // after the trailing comma is stored as NULL, which rows() prints as "null".
        assertEquals("[1|pen, blue|1.5, 2|ink|null]", rows(db).toString());
    }

    @Test
    public void cancelAndBadLinesRollBackTheImport() throws Exception {
        File db = SqliteScreens.createDatabase("shop.db",
                "create table items(id INTEGER PRIMARY KEY, name TEXT, price REAL)",
                "insert into items values (9, 'old', 0.5)");
        File csv = new File(db.getParentFile(), "import.csv");
        write(csv, "id,name,price\n1,pen,1.5\n");
        DisplayImportFile importer = openImport(db);

        // the user cancels a good import: nothing of it stays
        importer.findViewById(R.id.txtSqliteImportOK).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 from the cancelled import is gone and only the pre-existing row 9 remains.
        assertEquals("[9|old|0.5]", rows(db).toString());

        // a line with more values than the table has columns stops the import at that line
        write(csv, "id,name,price\n1,pen,1.5\n2,ink,2.5,extra\n");
        importer.findViewById(R.id.txtSqliteImportOK).performClick();
        String error = ((TextView) importer.findViewById(R.id.txtSqliteImportErrorMsg)).getText().toString();
        assertTrue(error, error.startsWith("Error occured: Too many values(4), more than total columns(3) in the table.\nFix the error at line 3"));
        // Row 1 was inserted before the bad line; cancelling here rolls it back too.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[9|old|0.5]", rows(db).toString());

        // a duplicate key fails the insert, and the rows before it are rolled back on cancel
        write(csv, "id,name,price\n1,pen,1.5\n9,dup,1\n");
        importer.findViewById(R.id.txtSqliteImportOK).performClick();
        error = ((TextView) importer.findViewById(R.id.txtSqliteImportErrorMsg)).getText().toString();
        // Id 9 collides with the primary key of the existing row, so the insert fails with an
        // SQLException.
        assertTrue(error, error.startsWith("Error occured - SQLException"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[9|old|0.5]", rows(db).toString());
    }

    private static DisplayImportFile openImport(File db) {
        DataBaseDisplay display = SqliteScreens.openDatabase(db);
        SqliteScreens.chooseObjectMenuItem(display, "items", "Import from CSV");
        return SqliteScreens.startNext(display, DisplayImportFile.class);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The table's rows as the shared session sees them, so an open import transaction is counted too. */
    private static List<String> rows(File db) {
        // Reads through the session's own connection rather than opening the file again.
        SQLiteDatabase session = SuperExploperActivity.pendingSession.database;
        List<String> rows = new ArrayList<>();
        // Ordered by id, so the list's string form can be compared exactly.
        try (Cursor c = session.rawQuery("select id, name, price from items order by id", null)) {
            while (c.moveToNext()) {
                // getString on a NULL column gives null, which string concatenation turns into
                // "null".
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
            }
        }
        return rows;
    }
}
