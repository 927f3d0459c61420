/*
 * Shows a settings screen and writes every change straight back to a config file. Three spinners
 * (notepad font size, table font size, cursor window size) are preselected from SqliteMasterHelper
 * getters and then handed to listener classes that handle their saving. Two text fields and four
 * checkboxes save themselves: each change reloads the whole config from "confs" under the data
 * directory, replaces one field, and saves it again, so the other settings are kept. If the data
 * directory is empty, nothing is written and the change lives only in the UI.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.filebrowser.NotePadFontSizeListener;
import app.filebrowser.PreferenceDefaults;
import app.filebrowser.SqliteMasterHelper;
import app.filebrowser.TableFontSizeListener;
import app.filebrowser.ConfigSpinnerListener;
import app.util.AppUtils;
import app.util.ThemeHelper;

import com.quarelia.filex.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************
 * SqliteMasterSettings
 ****************************************************************************/
public class SqliteMasterSettings extends androidx.appcompat.app.AppCompatActivity {

    //-------------------------------------------------------
    //  Data members
    //-------------------------------------------------------


    public CheckBox sortByPkCheckBox = null;

    /**
     * These checkbox fields are null until onCreate looks them up. Each one is filled from a
     * SqliteMasterHelper getter and saves its own config field when clicked.
     */
    public CheckBox foreignKeyCheckBox = null;
    public CheckBox recursiveTriggersCheckBox = null;
    public CheckBox showAddUpdateDeleteCheckBox = null;


    //---------------------------------------------------------------------------
    //	onCreate
    //---------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //	Prepare
        super.onCreate(savedInstanceState);

        //	Apply the current theme and request the layout
        ThemeHelper.applyTheme( this );
        // The theme is applied before the layout is set, so the inflated views pick up the theme's
        // attributes.
        setContentView(R.layout.activity_sql_settings);

        //	Get a reference to the actionbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Custom display must be enabled, or the actionbar_settings view set below would not be
        // shown.
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //	Style the actionbar
        actionBar.setElevation(0);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The action bar view is inflated with no parent and then attached through setCustomView.
        ViewGroup actionBarView = (ViewGroup) layoutInflater.inflate(R.layout.actionbar_settings, null);
        actionBar.setCustomView(actionBarView);

        //	Adjust soft-keyboard behavior
        Window window = getWindow();
        // Keeps the soft keyboard closed when the screen opens, even though it holds editable
        // fields.
        window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );


        //-------------------------------------------------------

        //
        // NotePadFontSize
        //

        List<String> notepadFontSizes = new ArrayList<String>();
        // The entries are matched as exact strings against the stored value. "default" comes
        // first, so a stored value that matches nothing leaves the spinner on index 0.
        notepadFontSizes.add("default");
        notepadFontSizes.add("8");
        notepadFontSizes.add("9");
        notepadFontSizes.add("10");
        notepadFontSizes.add("11");
        notepadFontSizes.add("12");
        notepadFontSizes.add("13");
        notepadFontSizes.add("14");
        notepadFontSizes.add("15");
        notepadFontSizes.add("16");
        notepadFontSizes.add("17");
        notepadFontSizes.add("18");


        Spinner actv2 = (Spinner) this.findViewById(R.id.spinner_SettingsNotePadFontSize);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(
                this, R.layout.spinner_item_text,  notepadFontSizes);
        actv2.setAdapter(adp);
        // The loop selects the entry equal to the stored string. For example, "12" is found at
        // index 5; an unmatched value leaves the initial position unchanged.
        String selectedFs = SqliteMasterHelper.getNotePadFontSize(this);
        for (int i = 0; i < notepadFontSizes.size(); i++) {
            if (notepadFontSizes.get(i).toString().equals(selectedFs)) {
                actv2.setSelection(i);
                break;
            }
        }
        // The listener gets the spinner itself and is attached only after the preselection. Saving
        // the choice is the listener's job, not this activity's.
        actv2.setOnItemSelectedListener(new NotePadFontSizeListener(this, actv2));

        //-------------------------------------------------------
        // TableDisplayFontSize
        //-------------------------------------------------------

        List<String> tableDisplayFontSizes = new ArrayList<String>();
        // This list has the same values as the notepad list but is a separate instance with its
        // own adapter, so the two sizes are stored and selected independently.
        tableDisplayFontSizes.add("default");
        tableDisplayFontSizes.add("8");
        tableDisplayFontSizes.add("9");
        tableDisplayFontSizes.add("10");
        tableDisplayFontSizes.add("11");
        tableDisplayFontSizes.add("12");
        tableDisplayFontSizes.add("13");
        tableDisplayFontSizes.add("14");
        tableDisplayFontSizes.add("15");
        tableDisplayFontSizes.add("16");
        tableDisplayFontSizes.add("17");
        tableDisplayFontSizes.add("18");


        Spinner actv3 = (Spinner) this.findViewById(R.id.spinner_SettingsTableDisplayFontSize);
        ArrayAdapter<String> adp3 = new ArrayAdapter<String>(
                this, R.layout.spinner_item_text,  tableDisplayFontSizes);
        actv3.setAdapter(adp3);
        // The table font size uses the same match-by-string preselection as the notepad spinner.
        String selectedFs3 = SqliteMasterHelper.getTableFontSize(this);
        for (int i = 0; i < tableDisplayFontSizes.size(); i++) {
            if (tableDisplayFontSizes.get(i).toString().equals(selectedFs3)) {
                actv3.setSelection(i);
                break;
            }
        }
        // TableFontSizeListener is responsible for persisting the table font size choice.
        actv3.setOnItemSelectedListener(new TableFontSizeListener(this, actv3));


        //
        // CursorWindowSize
        //

        List<String> conf = new ArrayList<String>();
        // The cursor window choices are kept as strings, with "default" at index 0 as the fallback
        // selection.
        conf.add("default");
        conf.add("10");
        conf.add("20");
        conf.add("30");
        conf.add("50");
        conf.add("100");
        conf.add("150");
        conf.add("200");
        conf.add("250");


        Spinner actv4 = (Spinner) this.findViewById(R.id.spinner_SettingsCursorWindowSize);
        ArrayAdapter<String> adp4 = new ArrayAdapter<String>(
                this, R.layout.spinner_item_text,  conf);
        actv4.setAdapter(adp4);
        // Preselects the stored cursor window size. A value outside this list leaves "default"
        // selected.
        String selectedFs4 = SqliteMasterHelper.getCursorWindowSize(this);
        for (int i = 0; i < conf.size(); i++) {
            if (conf.get(i).toString().equals(selectedFs4)) {
                actv4.setSelection(i);
                break;
            }
        }
        // ConfigSpinnerListener handles saving this spinner's selection.
        actv4.setOnItemSelectedListener(new ConfigSpinnerListener(this, actv4));


        //
        // Column width extend
        //


        final EditText colWidthEdit = (EditText)this.findViewById(R.id.edtSettingsColWidthExtend);
        // setSelection below calls length() on this value, so the getter must return a non-null
        // string.
        String colWidValue = SqliteMasterHelper.getColExtWidth(this);
        colWidthEdit.setText(colWidValue);
        // Puts the cursor after the existing text so typing appends to it.
        colWidthEdit.setSelection(colWidValue.length());

        // afterTextChanged runs on every edit, so each keystroke rewrites the config. Typing "25"
        // saves "2" and then "25".
        colWidthEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Reads the field's current text, which matches the Editable passed in.
                String afterValue = colWidthEdit.getText().toString();
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                // With an empty data directory the value is not saved at all.
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    // A cleared field is stored as "0" instead of an empty string.
                    conf.tblColExtWidth = (afterValue.equals("") ? "0" :  afterValue);
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        //------------------------------------------------------------------------------------
        //CHECKBOXES
        //------------------------------------------------------------------------------------

        //------------------------------------------------------------------------------------

        // IF CHECKED THE TABLE DATA CAN BE DISPLAYED SORTED BY PRIMARY KEY

        //------------------------------------------------------------------------------------
        sortByPkCheckBox = (CheckBox) findViewById(R.id.chk_table_data_sortby_pk);

        // The initial state comes from the helper. Because the listener below is an
        // OnClickListener, setChecked here does not trigger a save.
        sortByPkCheckBox.setChecked(SqliteMasterHelper.isSortedByPk(this));


        // A click fires after the checkbox has toggled, so isChecked already holds the new state.
        sortByPkCheckBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The config stores flags as the strings "true" or "false", produced by
                // boolToString.
                String tSelection = boolToString((CheckBox)v);
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    // Load, change one field, then save, so the other stored settings stay as they
                    // were.
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    conf.tableDataDisplaySortedByPk = tSelection;
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }

                // The notice appears only when sorting is switched on; switching it off gives no
                // message.
                boolean isSortedByPk = ((CheckBox)v).isChecked();
                if(isSortedByPk) {
                    // The snackbar is anchored to the settings root layout.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_sqllite_settings),
                            "Table data will be displayed sorted by primary key desc, uncheck this if Table display is slow", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();     // snackbarLayout
                    // The background colour is taken from the theme's snackBarColor attribute, so
                    // it follows the applied theme.
                    sbView.setBackgroundColor(AppUtils.resolveThemeAttribute(SqliteMasterSettings.this, R.attr.snackBarColor));
                    snackbar.show();
                }

            }
        });



        //------------------------------------------------------------------------------------

        // Enable foreign key contraints

        //------------------------------------------------------------------------------------
        foreignKeyCheckBox = (CheckBox) findViewById(R.id.chk_fconstraint);
        // The foreign key checkbox starts from the helper's fcEnabled state.
        foreignKeyCheckBox.setChecked(SqliteMasterHelper.isFcEnabled(this));


        // Each click stores the new foreign key flag through the same load-change-save cycle.
        foreignKeyCheckBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                String tSelection = boolToString((CheckBox)v);
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    // Only fcEnabled changes; every other field is written back as it was loaded.
                    conf.fcEnabled = tSelection;
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }
        });

        //------------------------------------------------------------------------------------

        //  Recursive triggers

        //------------------------------------------------------------------------------------
        recursiveTriggersCheckBox = (CheckBox) findViewById(R.id.chk_rtrigger);

        // The recursive triggers checkbox starts from the helper's state.
        boolean retVal = SqliteMasterHelper.isRtEnabled(this);
        recursiveTriggersCheckBox.setChecked(retVal);

        // Each click persists the recursive triggers flag as "true" or "false".
        recursiveTriggersCheckBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                String tSelection = boolToString((CheckBox)v);
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    // The new value is stored in rtEnabled.
                    conf.rtEnabled = tSelection;
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }
        });


        //------------------------------------------------------------------------------------

        // Display Add, Update, Delete buttons

        //------------------------------------------------------------------------------------
        showAddUpdateDeleteCheckBox = (CheckBox) findViewById(R.id.chk_show_add_update_delete);

        // Reads whether the add, update and delete buttons are currently enabled.
        boolean addUpdateDelVisible = SqliteMasterHelper.isViewButtonsEnabled(this);

        showAddUpdateDeleteCheckBox.setChecked(addUpdateDelVisible);


        // Each click persists the button visibility flag into viewButtonsEnabled.
        showAddUpdateDeleteCheckBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                String tSelection = boolToString((CheckBox)v);
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    conf.viewButtonsEnabled = tSelection;
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }
        });

        //-------------------------------------------------------
        // BlobThumbnailWidth
        //-------------------------------------------------------


        final EditText blobThumbnailWidthTextEdit = (EditText)this.findViewById(R.id.edtBlobThumbnailWidth);
        // Like the column width value, this string must be non-null because its length sets the
        // cursor.
        String blobThumbnailWidthValue = SqliteMasterHelper.getBlobThumbnailWidth(this);
        blobThumbnailWidthTextEdit.setText(blobThumbnailWidthValue);
        blobThumbnailWidthTextEdit.setSelection(blobThumbnailWidthValue.length());

        // The width is saved on every edit.
        blobThumbnailWidthTextEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String afterValue = blobThumbnailWidthTextEdit.getText().toString();
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    // A cleared width is stored as "36".
                    conf.tblBlobThumbnailWidth = (afterValue.equals("") ? "36" :  afterValue);
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        //-------------------------------------------------------
        // BlobThumbnailHeight
        //-------------------------------------------------------


        final EditText blobThumbnailHeightTextEdit = (EditText)this.findViewById(R.id.edtBlobThumbnailHeight);
        // The blob thumbnail height field follows the same pattern as the width.
        String blobThumbnailHeightValue = SqliteMasterHelper.getBlobThumbnailHeight(this);
        blobThumbnailHeightTextEdit.setText(blobThumbnailHeightValue);
        blobThumbnailHeightTextEdit.setSelection(blobThumbnailHeightValue.length());

        // The height is saved on every edit.
        blobThumbnailHeightTextEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String afterValue = blobThumbnailHeightTextEdit.getText().toString();
                // Save these parameters to a conf file
                String dataDir = SqliteMasterHelper.getDataDir(SqliteMasterSettings.this);
                if (dataDir.equals("") == false)  {
                    String confFilePath = dataDir + "/confs";
                    PreferenceDefaults conf = SqliteMasterHelper.loadConfig(confFilePath);
                    // A cleared height is stored as "36".
                    conf.tblBlobThumbnailHeight = (afterValue.equals("") ? "36" :  afterValue);
                    SqliteMasterHelper.saveConfig(conf, confFilePath);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


    }


/* Implementation *************************************************************/


    //---------------------------------------------------------------------------
    //  onBackPressed
    //---------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // The activity is finished first, and the exit animation is set right after so it applies
        // to this close.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    //---------------------------------------------------------------------------
    //  onOptionsItemSelected
    //---------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //	Go back if the home button is tapped
        if (item.getItemId() == android.R.id.home) {
            // The home button reuses the back behaviour, including the slide animation; the super
            // result is still returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts a checkbox state into the "true" or "false" strings the config fields hold.
     */
    public String boolToString(CheckBox c) {
        boolean checked = c.isChecked();
        return checked ? "true" : "false";
    }


} // class
