/*
 * Saves the notepad font size chosen in a settings spinner.
 */
package app.filebrowser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

public final class NotePadFontSizeListener implements Spinner.OnItemSelectedListener {

    public final SqliteMasterSettings settings;
    public final Spinner spinner;

    public NotePadFontSizeListener(SqliteMasterSettings settings, Spinner spinner) {
        this.settings = settings;
        this.spinner = spinner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Reads the stored spinner's selected item rather than pos, so the saved value is its
        // display text. Android also reports the initial selection when the spinner is laid out,
        // which saves the current value again.
        String valueToSet = spinner.getSelectedItem().toString();
        SqliteMasterHelper.setNotePadFontSize(valueToSet, settings);
    }

    /**
     * No selection leaves the saved size unchanged.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
