package app.filebrowser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

/**
 * 配置下拉列表的选择监听，将所选项保存到配置文件。
 */
public final class ConfigSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * 设置界面。
     */
    public final SqliteMasterSettings settings;

    /**
     * 被监听的下拉列表。
     */
    public final Spinner spinner;

    public ConfigSpinnerListener(SqliteMasterSettings settings, Spinner spinner) {
        this.settings = settings;
        this.spinner = spinner;
    }

    /**
     * Each selection reloads the confs file, replaces only cursorWindowSize with the selected item's text
     * and writes the file back, so the other stored fields keep their values.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = spinner.getSelectedItem().toString();
        String appPath = SqliteMasterHelper.getDataDir(settings);
        // An empty data directory leaves no place for confs, so the selection is not saved.
        if(!appPath.equals("")) {
            String currentConfFile = appPath + "/confs";
            PreferenceDefaults defaults = SqliteMasterHelper.loadConfig(currentConfFile);
            defaults.cursorWindowSize = item;
            SqliteMasterHelper.saveConfig(defaults, currentConfFile);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
