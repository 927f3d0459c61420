/*
 * Walks from the home screen's left drawer to the settings screen and checks three of its rows:
 * the hidden-files switch stores its preference, the SQLite row opens the SQLite browser's
 * settings, and the theme row switches to the dark theme. The theme change travels back as an
 * activity result with request and result code 300 and a SETTING_CHANGE_THEME extra. Delivering
 * that result to home must make it finish and start itself again, which is compared by resolving
 * the main background theme attribute before and after.
 */
package com.quarelia.filex.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class FileXSettingsActivityTest {

    /** The clickable drawer row titled text, in the home screen's left drawer list. */
    private static View drawerRow(SuperExploperActivity home, String text) {
        // Looks only at the drawer list's current child views, so a row scrolled out of view is
        // not found. The clickable part is the inner leftdrawer_itemrl layout, not the whole row,
        // and the error message gives the child count searched.
        ListView drawer = home.findViewById(R.id.main_screen_left_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            TextView title = row.findViewById(R.id.txtLeftDrawerMidtitle);
            if (title != null && text.equals(title.getText().toString())) {
                return row.findViewById(R.id.leftdrawer_itemrl);
            }
        }
        throw new AssertionError("no drawer row " + text + " among " + drawer.getChildCount());
    }

    private static int mainBackground(android.app.Activity activity) {
        // resolveAttribute with resolveRefs true follows references, so value.data holds the final
        // color value of colorMainBackGround in the activity's current theme.
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorMainBackGround, value, true);
        return value.data;
    }

    @Test
    public void themeHiddenFilesAndSqliteRow() {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        int lightBackground = mainBackground(home);

        home.findViewById(R.id.imgHomeDrawerLeft).performClick();
        AppHarness.settle();
        drawerRow(home, home.getString(R.string.settings)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileXSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The settings screen is started for a result, so home can react when it closes.
        assertEquals(300, started.requestCode);
        FileXSettingsActivity settings = Robolectric.buildActivity(FileXSettingsActivity.class, started.intent)
                .setup().get();

        // show hidden files: the switch stores its preference
        SwitchCompat hidden = settings.findViewById(R.id.switchSettingsHiddenFiles);
        // Hidden files start off; a click turns the switch on and stores "yes" under
        // files_show_hidden, read back with "no" as default.
        assertFalse(hidden.isChecked());
        hidden.performClick();
        assertEquals("yes", Prefs.getString(settings, "files_show_hidden", "no"));

        // the SQLite settings row opens the SQLite browser's settings
        settings.findViewById(R.id.rlSettingsSqlite).performClick();
        assertEquals(SqliteMasterSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // the theme row switches to the dark theme and tells the home screen
        assertEquals(settings.getString(R.string.left_drawer_change_to_dark_theme),
                ((TextView) settings.findViewById(R.id.txtSettingsTheme)).getText().toString());
        settings.findViewById(R.id.rlSettingsTheme).performClick();
        // The theme row finishes the settings screen at once and stores AppThemeDark under the
        // theme key in the default shared preferences.
        assertTrue(settings.isFinishing());
        assertEquals("AppThemeDark", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("theme", ""));
        assertEquals(300, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals("yes", result.getStringExtra("SETTING_CHANGE_THEME"));

        // the home screen restarts itself in the dark theme
        shadowOf(home).receiveResult(started.intent, 300, result);
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertNotNull(restart);
        SuperExploperActivity darkHome = Robolectric.buildActivity(SuperExploperActivity.class, restart).setup().get();
        AppHarness.settle();
        // The restarted home must differ from the light background captured at the start and equal
        // the dark main background color.
        assertTrue(mainBackground(darkHome) != lightBackground);
        assertEquals(darkHome.getColor(R.color.main_bg_dark), mainBackground(darkHome));
    }
}
