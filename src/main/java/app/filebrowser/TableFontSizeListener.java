/*
 * Saves the table font size chosen in a settings spinner into the confs config file under the app
 * data directory.
 */
package app.filebrowser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

public final class TableFontSizeListener implements Spinner.OnItemSelectedListener {
    public final Spinner spinner;
    public final SqliteMasterSettings settings;

    public TableFontSizeListener(SqliteMasterSettings settings, Spinner spinner) {
        this.settings = settings;
        this.spinner = spinner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        String valueToSet = spinner.getSelectedItem().toString();
        String dataPath = SqliteMasterHelper.getDataDir(settings);
        // An empty data directory leaves nowhere to save, so the choice is dropped.
        if (!dataPath.equals("")) {
            String path = dataPath + "/" + "confs";
            // Loading, changing and saving back keeps every other setting in the confs file; only
            // tblFontSize is replaced, with the spinner's display text.
            PreferenceDefaults prefs = SqliteMasterHelper.loadConfig(path);
            prefs.tblFontSize = valueToSet;
            SqliteMasterHelper.saveConfig(prefs, path);
        }

    }

    /**
     * No selection leaves the saved config untouched.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
