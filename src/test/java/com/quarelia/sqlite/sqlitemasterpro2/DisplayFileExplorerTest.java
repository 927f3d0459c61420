/*
 * Drives the file picker that the CSV import screen opens. The test builds a database next to a
 * data folder holding a small CSV. It opens the import screen from the table's object menu, opens
 * the picker, steps into the folder and picks the file. The picker finishes and returns the file
 * path in its "path" extra. The test hands that result back to the import screen by hand, and the
 * screen then shows the path and the CSV's first line. The tap helper is also used by
 * QueryMakerTest to pick a .sql file.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayFileExplorerTest {

    @After
    public void closeSession() {
        // Closes the shared SQLite session after each test, so the next test opens its own.
        SqliteScreens.closeSession();
    }

    @Test
    public void pickedFileReturnsToTheImportScreen() throws Exception {
        // The database's parent folder serves as the picker's browsing area, so the data folder
        // and CSV are created beside it.
        File db = SqliteScreens.createDatabase("shop.db", "create table items(id INTEGER, name TEXT)");
        File folder = new File(db.getParentFile(), "data");
        folder.mkdirs();
        File csv = new File(folder, "people.csv");
        Files.write(csv.toPath(), "id,name\n1,ann\n".getBytes(StandardCharsets.UTF_8));
        DataBaseDisplay display = SqliteScreens.openDatabase(db);
        SqliteScreens.chooseObjectMenuItem(display, "items", "Import from CSV");
        DisplayImportFile importer = SqliteScreens.startNext(display, DisplayImportFile.class);

        importer.findViewById(R.id.imgImportFilePicker).performClick();
        // Peeks rather than takes the request, keeping its intent so the picker's result can be
        // routed back to the importer at receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(importer).peekNextStartedActivityForResult();
        DisplayFileExplorer picker = SqliteScreens.startNext(importer, DisplayFileExplorer.class);
        tap(picker, "data");
        // Tapping a folder row moves the picker into it, and the path label follows.
        assertEquals(folder.getPath(), ((TextView) picker.findViewById(R.id.txtFXPath)).getText().toString());
        tap(picker, "people.csv");

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(csv.getPath(), result.getStringExtra("path"));
        // The importer and picker are built as separate activities, so the picker's result code
        // and intent are delivered to the importer by hand.
        shadowOf(importer).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(csv.getPath(), ((TextView) importer.findViewById(R.id.txtFileCSVImport)).getText().toString());
        // Only the header line of the CSV is expected in the first content field.
        assertEquals("id,name", ((TextView) importer.findViewById(R.id.txt_importdatacontent1)).getText().toString());
    }

    /** Taps the picker's row with the given name. */
    static void tap(DisplayFileExplorer picker, String name) {
        ListView list = picker.findViewById(R.id.listFXExplorer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on the adapter entry's "fname" value, not on rendered text, and the
            // clicked view is built fresh by the adapter, so the list needs no layout pass.
            if (name.equals(picker.fileAdapter.entries.get(i).get("fname"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // The failure message includes every adapter entry, showing what the picker listed
        // instead.
        throw new AssertionError("no row " + name + " in " + picker.fileAdapter.entries);
    }
}
