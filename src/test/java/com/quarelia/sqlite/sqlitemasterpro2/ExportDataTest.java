/*
 * Exports a table to a CSV file from the export screen. The first test keeps the comma separator,
 * turns on the enclosing quote and a header row, and checks the file lines and the success
 * message. The second test writes the target file first and chooses a tab separator, a
 * double-quote enclosure and overwrite mode. It confirms the overwrite question and checks that
 * quotes and separators inside text are escaped with a backslash. Across both tests, text values
 * are enclosed, numbers are not, and a NULL becomes an empty field.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    @After
    public void closeSession() {
        // Closes the shared session opened through the database screen.
        SqliteScreens.closeSession();
    }

    @Test
    public void tableIsExportedWithHeaderAndQuotedText() throws Exception {
        File db = SqliteScreens.createDatabase("shop.db",
                "create table items(id INTEGER, name TEXT, price REAL)",
                "insert into items values (1, 'pen', 1.5)",
                "insert into items values (2, 'ink', NULL)");
        // Removes any earlier items.csv, so this export writes a new file without being asked to
        // overwrite.
        new File(db.getParentFile(), "items.csv").delete();
        DataBaseDisplay display = SqliteScreens.openDatabase(db);
        SqliteScreens.chooseObjectMenuItem(display, "items", "Export to CSV");
        // The export screen is the activity started by the object menu choice.
        ExportData export = SqliteScreens.startNext(display, ExportData.class);

        ((EditText) export.findViewById(R.id.edtNewFileNameExportTo)).setText("items.csv");
        // the field separator keeps its default, a comma
        export.findViewById(R.id.txtSqliteExportEnclosedQuote).performClick();
        ((SwitchCompat) export.findViewById(R.id.switchSqliteExportAddHeaders)).setChecked(true);
        // Runs the export; settle lets it finish before the file is read.
        export.findViewById(R.id.txtSqliteExportExport).performClick();
        AppHarness.settle();

        File csv = new File(db.getParentFile(), "items.csv");
        // Row 2's NULL price becomes nothing after the last comma, while the text values get the
        // default single-quote enclosure.
        assertEquals(Arrays.asList("id,name,price", "1,'pen',1.5", "2,'ink',"),
                Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
        String shown = ((TextView) export.findViewById(R.id.txtSqliteExportErrorMsg)).getText().toString();
        assertTrue(shown, shown.startsWith("Successfully exported 2 records into items.csv"));
    }

    @Test
    public void existingFileIsOverwrittenAndTextIsEscaped() throws Exception {
        File db = SqliteScreens.createDatabase("shop.db",
                "create table items(id INTEGER, name TEXT)",
                "insert into items values (1, 'say \"hi\"')",
                "insert into items values (2, 'a\tb')");
        File csv = new File(db.getParentFile(), "items.csv");
        // Seeds the target with a line that must not survive, proving the file is replaced rather
        // than appended to.
        Files.write(csv.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));
        DataBaseDisplay display = SqliteScreens.openDatabase(db);
        SqliteScreens.chooseObjectMenuItem(display, "items", "Export to CSV");
        ExportData export = SqliteScreens.startNext(display, ExportData.class);

        ((EditText) export.findViewById(R.id.edtNewFileNameExportTo)).setText("items.csv");
        export.findViewById(R.id.txtSqliteExportSepTab).performClick();
        ((EditText) export.findViewById(R.id.edtExportEnclosedby)).setText("\"");
        ((SwitchCompat) export.findViewById(R.id.switchSqliteExportAddHeaders)).setChecked(true);
        // Opens the write-options popup, where overwrite mode is chosen.
        export.findViewById(R.id.llExportWriteOptions).performClick();
        SqliteScreens.choosePopupItem("Overwrite file");
        export.findViewById(R.id.txtSqliteExportExport).performClick();
        // the file exists, so the user is asked first
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // An existing target triggers a confirmation dialog before anything is written.
        assertTrue(shadowOf(ask).getMessage().toString().endsWith("do you want to overwrite it?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the export to finish before the file is read.
        AppHarness.settle();

        // a quote or the separator inside a text value is escaped with a backslash
        assertEquals(Arrays.asList("id\tname", "1\t\"say \\\"hi\\\"\"", "2\t\"a\\\tb\""),
                Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
    }
}
