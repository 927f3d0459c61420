/*
 * Checks that the SQLite settings screen writes changed options to a "confs" file in the app's
 * data directory as key=value lines and shows them again when reopened. open() starts the screen
 * the way the app does: SqliteClickListener clicks on a bare host activity, and the activity it
 * started is built from its Intent.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.quarelia.filex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import settings.SqliteClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SqliteMasterSettingsTest {

    @Test
    public void changedSettingsAreSavedAndShownAgain() throws Exception {
        SqliteMasterSettings settings = open();
        ((CheckBox) settings.findViewById(R.id.chk_table_data_sortby_pk)).performClick();
        ((CheckBox) settings.findViewById(R.id.chk_fconstraint)).performClick();
        ((EditText) settings.findViewById(R.id.edtSettingsColWidthExtend)).setText("25");
        ((Spinner) settings.findViewById(R.id.spinner_SettingsTableDisplayFontSize)).setSelection(7);
        ((Spinner) settings.findViewById(R.id.spinner_SettingsCursorWindowSize)).setSelection(4);
        // Laying out and draining the main looper lets any work the changes posted run before the
        // file is read.
        SqliteScreens.layout(settings);
        shadowOf(Looper.getMainLooper()).idle();

        // Each assertion passes the whole file as its message, so a failure shows every saved
        // line.
        List<String> confs = Files.readAllLines(new File(settings.getApplicationInfo().dataDir, "confs").toPath(),
                StandardCharsets.UTF_8);
        // One click on each box sets it true, so both start unchecked; rtEnabled is not touched
        // and must stay false.
        assertTrue(confs.toString(), confs.contains("tableDataDisplaySortedByPk=true"));
        assertTrue(confs.toString(), confs.contains("fcEnabled=true"));
        assertTrue(confs.toString(), confs.contains("rtEnabled=false"));
        assertTrue(confs.toString(), confs.contains("tblColExtWidth=25"));
        // Per the assertions, font spinner position 7 holds "14" and cursor window spinner
        // position 4 holds "50".
        assertTrue(confs.toString(), confs.contains("tblFontSize=14"));
        assertTrue(confs.toString(), confs.contains("cursorWindowSize=50"));

        // A second, separate screen shows what was read back from the saved file.
        SqliteMasterSettings again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.chk_table_data_sortby_pk)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_fconstraint)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chk_rtrigger)).isChecked());
        assertEquals("25", ((EditText) again.findViewById(R.id.edtSettingsColWidthExtend)).getText().toString());
        assertEquals("14", ((Spinner) again.findViewById(R.id.spinner_SettingsTableDisplayFontSize)).getSelectedItem());
        assertEquals("50", ((Spinner) again.findViewById(R.id.spinner_SettingsCursorWindowSize)).getSelectedItem());
    }

    /** Opens the settings the way the app's settings screen does. */
    private static SqliteMasterSettings open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is given a null view, so it acts without reading its view argument.
        new SqliteClickListener(host).onClick(null);
        return SqliteScreens.startNext(host, SqliteMasterSettings.class);
    }
}
