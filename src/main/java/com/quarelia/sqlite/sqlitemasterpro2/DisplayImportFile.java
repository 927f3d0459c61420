/*
 * Lets the user pick a CSV or text file and load its records into one table of the database held
 * by SuperExploperActivity.pendingSession. onCreate reads the last-used settings from a conf_imp
 * file, fills the form, previews the file's first lines and pre-fills the skip list with the
 * table's primary key columns. The OK handler checks the form, writes the settings back, parses
 * the file with Apache Commons CSV and passes each record to insertRow inside one open
 * transaction. A dialog then commits or ends that transaction, and the shared transactionStarted
 * flag tells its buttons whether one is open.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import app.adapters.InfoOkDialog;
import app.filebrowser.PipelineBuilder;
import app.filebrowser.SqliteMasterHelper;
import app.util.AppUtils;
import app.util.StorageHelper;
import app.util.ThemeHelper;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.google.android.gms.ads.AdView;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the form views in fields so that the picker result, the OK handler and onSaveInstanceState
 * all read and write the same widgets.
 */
public class DisplayImportFile extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Request code for the help screen; onActivityResult acts only on code 2, so a result under
     * this code is handed to super and ignored here.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    public TextView fileNameView = null;

    public TextView errorMsgView = null;

    public SwitchCompat ignoreHeadersSwitch = null;

    public EditText fieldSeparatorEdit = null;

    public EditText quoteCharEdit = null;

    public SwitchCompat ignorePkSwitch = null;

    public EditText skipColumnsEdit = null;

    /**
     * Shown during the insert loop and hidden again before the status dialog opens.
     */
    public ProgressBar busyProgressBar;

    /**
     * Target table, taken from the TBLNAME extra; it labels the screen and names the insert
     * target.
     */
    public String tableName = null;

    /**
     * Replaced in onCreate by the settings read from conf_imp when a data directory exists; the OK
     * handler overwrites its fields before saving them back.
     */
    public PipelineBuilder importConfig = new PipelineBuilder();

    /**
     * Set true just after beginTransaction and cleared by either dialog button once the
     * transaction ends, so neither button ends a transaction that was never begun, as when the
     * file can't be opened.
     */
    public boolean transactionStarted = false;

    /**
     * Null when reading the table info threw SQLException, empty when the table has no primary key
     * columns.
     */
    public ArrayList<String> pkColumnNames = null;

    /**
     * Reads at most two lines: with linesToDisplay at 1, the count reaches 1 after the first line
     * and 2 after the second, which breaks the loop. A missing file throws inside the try, the
     * error is swallowed, and the existence check further down picks the message instead.
     */
    public final void showFilePreview(String filePath) {

        TextView titleView = findViewById(R.id.txt_importdatacontent);
        TextView line1View = findViewById(R.id.txt_importdatacontent1);
        TextView line2View = findViewById(R.id.txt_importdatacontent2);

        // The name is whatever follows the last slash; a path with no slash gives lastIndexOf -1,
        // so the substring starts at 0 and keeps the whole path.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        BufferedReader reader = null;
        int lineCount = 0;
        int linesToDisplay = 1;

        try {

            reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (lineCount == 0) {

                    line1View.setText(line);

                } else if (lineCount == 1) {

                    line2View.setText(line);

                }

                lineCount++;

                if (lineCount > linesToDisplay) {

                    break;

                }

            }

        } catch (IOException ignored) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        titleView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);

        // The file is checked after reading, so the title reports the real count of lines read: 0,
        // 1 or 2.
        if (!new File(filePath).exists()) {

            titleView.setText(fileName);
            line1View.setText(fileName + " does not exist.");
            line2View.setVisibility(View.GONE);

        } else {

            titleView.setText(fileName + " first " + lineCount + " lines");
            line2View.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Opens the file browser filtered to csv and txt under the storage root; request code 2 is the
     * one onActivityResult waits for.
     */
    public final void openFilePicker() {

        Intent i = new Intent(this, DisplayFileExplorer.class);

        ArrayList<String> allowedExtensions = new ArrayList<>();

        allowedExtensions.add("csv");
        allowedExtensions.add("txt");

        i.putStringArrayListExtra("filetypes", allowedExtensions);
        i.putExtra("message", "[ Select file type *.csv or *.txt ]");
        i.putExtra("rootpath", StorageHelper.getRootPath(getApplicationContext()));
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a picker result with RESULT_OK is handled; a cancelled pick leaves the form as it
        // was.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            String path = data.getStringExtra("path");
            File sel = new File(path);

            // Directories are refused with a dialog. A file path goes into the form and is
            // previewed, but it reaches conf_imp only when OK is pressed.
            if (sel.isDirectory()) {

                InfoOkDialog msgDia = new InfoOkDialog();
                Bundle bundle = new Bundle();

                bundle.putString("strKeyInfoTitle", "Error message");
                bundle.putString("strKeyInfoMsg", "Selected path is a directory, please select a csv or txt file to import");

                msgDia.setArguments(bundle);
                msgDia.show(getSupportFragmentManager(), "View file");

            } else {

                fileNameView.setText(path);
                showFilePreview(path);

            }

        }

    }

    @Override
    public final void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);

    }

    /**
     * Builds the form in a fixed order: config file, preview, primary key defaults, button
     * handlers, then the saved instance state, which therefore overrides values from conf_imp.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_importcsv);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBar.setElevation(0f);
        actionBar.setCustomView((ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_import, null));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        // The caller must pass TBLNAME; everything below uses this name for table lookups and the
        // insert.
        tableName = extras.getString("TBLNAME");

        TextView txtTblName = findViewById(R.id.txtSqliteImportTableName);
        txtTblName.setText(tableName);

        CardView newFileNameFrom = findViewById(R.id.cardNewFileNameImportFrom);
        newFileNameFrom.setOnClickListener(view -> openFilePicker());

        fileNameView = findViewById(R.id.txtFileCSVImport);
        fileNameView.setOnClickListener(view -> openFilePicker());

        ignoreHeadersSwitch = findViewById(R.id.switchSqliteImportIgnoreColumnHeaders);
        fieldSeparatorEdit = findViewById(R.id.edtImportFieldSeperator);
        quoteCharEdit = findViewById(R.id.edtSqliteImportQuoteChar);
        ignorePkSwitch = findViewById(R.id.switchSqliteImportIgnorePkColumns);
        errorMsgView = findViewById(R.id.txtSqliteImportErrorMsg);

        errorMsgView.setText("");

        ImageView filePickerView = findViewById(R.id.imgImportFilePicker);
        filePickerView.setOnClickListener(v -> openFilePicker());

        // The free version also shows a card that opens the premium screen, and loads an ad.
        if (SqliteMasterHelper.isFreeVersion(getApplicationContext())) {

            CardView imcard = findViewById(R.id.cardImportBuyPro);
            imcard.setVisibility(View.VISIBLE);
            imcard.setOnClickListener(v -> AppUtils.openPremiumActivity(DisplayImportFile.this));

            AdView mAdView = findViewById(R.id.adViewSqliteImport);
            mAdView.setVisibility(View.VISIBLE);
            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            com.google.android.gms.ads.AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);

        }

        String dir = SqliteMasterHelper.getDataDir(this);

        // With no data directory, no settings are read and the form keeps its layout defaults.
        if (!dir.equals("")) {

            String configFile = dir + "/conf_imp";
            String basePath = StorageHelper.getRootPath(getApplicationContext());
            PipelineBuilder csvImportConfig = new PipelineBuilder();

            ArrayList<String> lines = SqliteMasterHelper.readLines(configFile);

            // Keys and defaults: lastfilepath falls back to import.csv under the storage root,
            // headers to "1" and fieldsep to a comma.
            csvImportConfig.path = SqliteMasterHelper.findConfigValue(lines, "lastfilepath", new File(basePath).getPath() + "/import.csv");
            csvImportConfig.oneValue = SqliteMasterHelper.findConfigValue(lines, "headers", "1");
            csvImportConfig.commaSeparator = SqliteMasterHelper.findConfigValue(lines, "fieldsep", ",");

            // The quote setting is read by hand: the first line containing txtenclosedby wins, and
            // split with a limit of 2 keeps any later '=' in the value. A line txtenclosedby="
            // gives ", a bare txtenclosedby gives an empty string, and no such line keeps the
            // single quote.
            String backup = new String("'");

            int linesSize = lines.size();

            for (int i = 0; i < linesSize; i++) {

                if (lines.get(i).contains("txtenclosedby")) {

                    String[] parts = lines.get(i).split("=", 2);
                    backup = (parts.length > 1) ? parts[1] : "";
                    break;
                }
            }

            csvImportConfig.quoteSeparator = backup;
            importConfig = csvImportConfig;

            fileNameView.setText((String) importConfig.path);

            // Only the exact string "1" turns the header switch on; any other stored value turns
            // it off.
            if (importConfig.oneValue.equals("1")) {
                ignoreHeadersSwitch.setChecked(true);
            } else {
                ignoreHeadersSwitch.setChecked(false);
            }

            fieldSeparatorEdit.setText((String) importConfig.commaSeparator);
            // Puts the cursor after the separator text so typing extends it.
            fieldSeparatorEdit.setSelection(fieldSeparatorEdit.getText().length());

            quoteCharEdit.setText((String) importConfig.quoteSeparator);

        }

        busyProgressBar = findViewById(R.id.progressSqliteImportBusy);
        busyProgressBar.setVisibility(View.INVISIBLE);

        // Previews whatever path was loaded from conf_imp, before any saved state is restored.
        showFilePreview((String) importConfig.path);

        CardView csvImportHelpButton = findViewById(R.id.cardImportHelp);
        csvImportHelpButton.setOnClickListener(v -> {
            startActivityForResult(new Intent(DisplayImportFile.this, DisplayImportFileHelp.class),
                    DEFAULT_REQUEST_CODE);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        });

        skipColumnsEdit = findViewById(R.id.edt_SkipColmns);

        // collect the table's primary key columns; stays null if the table info can't be read
        ArrayList<String> pkNames = null;
        ArrayList<String> primaryKeys = new ArrayList<>();

        try {

            // Each map describes one column; COL_pk holds its position in the primary key and
            // COL_NAME its name.
            ArrayList<HashMap<String, String>> tableColumns = SuperExploperActivity.pendingSession.getTableInfo(tableName);
            int columnCount = tableColumns.size();

            for (int i = 0; i < columnCount; i++) {

                HashMap<String, String> columnInfo = tableColumns.get(i);
                String pk = columnInfo.get("COL_pk");

                // An empty or "0" COL_pk means the column is not part of the key; a column id with
                // COL_pk "1" is added.
                if (!pk.equals("") && !pk.equals("0")) {
                    primaryKeys.add(columnInfo.get("COL_NAME"));
                }
            }

            pkNames = primaryKeys;

        } catch (SQLException ignored) {
        }

        pkColumnNames = pkNames;

        // With no key columns the skip switch is turned off and the skip list keeps its layout
        // text; otherwise the list becomes the joined names, such as id,code.
        if (pkColumnNames == null || pkColumnNames.size() == 0) {

            ignorePkSwitch.setChecked(false);

        } else {

            String pkString = String.join(",", pkColumnNames);
            skipColumnsEdit.setText(pkString);

        }

        TextView txtSqliteImportSepComma = findViewById(R.id.txtSqliteImportSepComma);
        txtSqliteImportSepComma.setOnClickListener(view -> {

            EditText edtImportFieldSeperator = findViewById(R.id.edtImportFieldSeperator);
            edtImportFieldSeperator.setText(",");

        });

        // The tab preset writes the two characters backslash and t, which the OK handler turns
        // into a real tab.
        TextView txtSqliteImportSepTab = findViewById(R.id.txtSqliteImportSepTab);
        txtSqliteImportSepTab.setOnClickListener(view -> {

            EditText edtImportFieldSeperator = findViewById(R.id.edtImportFieldSeperator);
            edtImportFieldSeperator.setText("\\t");

        });

        TextView txtSqliteImportEnclosedNone = findViewById(R.id.txtSqliteImportEnclosedNone);
        txtSqliteImportEnclosedNone.setOnClickListener(view -> {

            EditText edtSqlitexportquotechar = findViewById(R.id.edtSqliteImportQuoteChar);
            edtSqlitexportquotechar.setText("");

        });

        TextView txtSqliteImportEnclosedQuote = findViewById(R.id.txtSqliteImportEnclosedQuote);
        txtSqliteImportEnclosedQuote.setOnClickListener(view -> {

            EditText edtSqlitexportquotechar = findViewById(R.id.edtSqliteImportQuoteChar);
            edtSqlitexportquotechar.setText("'");

        });

        TextView txtSqliteImportOK = findViewById(R.id.txtSqliteImportOK);
        // Runs the whole import on the main thread: check the form, save settings, parse and
        // insert in a transaction, then ask whether to commit.
        txtSqliteImportOK.setOnClickListener(v -> {

            boolean errorFound = false;

            // The quote must be exactly one single or one double quote; any failed check shows a
            // toast and stops before anything is saved.
            if (fieldSeparatorEdit.getText().toString().equals("")) {

                errorFound = true;
                Toast.makeText(getApplicationContext(), "Field separator can not be empty!", Toast.LENGTH_SHORT).show();

            } else {

                String quotechar = quoteCharEdit.getText().toString();

                if (quotechar.equals("")) {

                    errorFound = true;
                    Toast.makeText(getApplicationContext(), "Quote char can not be empty!", Toast.LENGTH_SHORT).show();

                } else if (!quotechar.equals("'") && !quotechar.equals("\"")) {

                    errorFound = true;
                    Toast.makeText(getApplicationContext(), "Quote char can only be ' or \"!", Toast.LENGTH_SHORT).show();

                }

            }

            if (errorFound) {

                return;

            }

            // The import reads the path from the text view, so a picked or restored path is used
            // even if it differs from conf_imp.
            String filename = fileNameView.getText().toString();

            if (filename.isEmpty()) {

                Toast.makeText(getApplicationContext(), "Empty file name was given!", Toast.LENGTH_LONG).show();
                return;

            } else {

                importConfig.path = fileNameView.getText().toString();

            }

            // The header setting is stored as the string "1" or "0", the same form onCreate reads
            // back.
            importConfig.oneValue = "0";

            if (ignoreHeadersSwitch.isChecked()) {

                importConfig.oneValue = "1";

            }

            importConfig.commaSeparator = fieldSeparatorEdit.getText().toString();
            importConfig.quoteSeparator = quoteCharEdit.getText().toString();

            String dataDir = SqliteMasterHelper.getDataDir(DisplayImportFile.this);

            // Settings are written before the import starts, so they persist even when the import
            // fails or is cancelled; the key=value lines match what onCreate parses.
            if (!dataDir.equals("")) {

                String configFile = dataDir + "/conf_imp";
                ArrayList<String> configLines = new ArrayList<>();
                configLines.add("lastfilepath=" + importConfig.path);
                configLines.add("headers=" + importConfig.oneValue);
                configLines.add("fieldsep=" + importConfig.commaSeparator);
                configLines.add("txtenclosedby=" + importConfig.quoteSeparator);
                SqliteMasterHelper.writeLines(configFile, configLines);

            }

            int importCount = 0;

            // separator holds the quote text; its first character becomes the CSV quote.
            String separator = quoteCharEdit.getText().toString();
            String sep = fieldSeparatorEdit.getText().toString();

            // Only the typed sequence \t becomes a tab; for any other separator only the first
            // character counts below, so ;; acts as ;.
            if (sep.equals("\\t")) {

                sep = "\t";

            }

            // Names and types follow the table's column order, and record values are matched to
            // columns by position: value 0 goes to column 0, and so on.
            ArrayList<HashMap<String, String>> tableSchema = SuperExploperActivity.pendingSession.tryGetTableInfo(tableName);
            ArrayList<String> columnNames = SuperExploperActivity.pendingSession.getColumnNames(tableSchema);
            ArrayList<Integer> columnTypes = SuperExploperActivity.pendingSession.getColumnTypes(tableSchema);

            char quote = '\'';

            if (separator.isEmpty()) {

                quote = '\'';

            } else {

                quote = separator.charAt(0);

            }
            SQLException ex = null;
            IOException ex2 = null;
            RuntimeException ex3 = null;

            String line = new String("");

            transactionStarted = false;

            String errorMsg = "";

            try {

                // Empty lines are kept, so a blank line in the file is still parsed as a record
                // rather than dropped.
                CSVFormat settings = CSVFormat.Builder.create().setDelimiter(sep.charAt(0)).setIgnoreEmptyLines(false)
                        .setQuote(quote).build();

                // With the switch on, the first record is taken as a header and skipped; missing
                // and duplicate header names are allowed, so any first line is accepted.
                if (ignoreHeadersSwitch.isChecked()) {

                    settings = settings.builder().setHeader().setSkipHeaderRecord(true).setAllowMissingColumnNames(true).setDuplicateHeaderMode(org.apache.commons.csv.DuplicateHeaderMode.ALLOW_ALL).build();

                }

                // The file is opened before the transaction begins, so a missing or unreadable
                // file leaves transactionStarted false.
                CSVParser input = CSVParser.parse(new File(filename), Charset.defaultCharset(), settings);

                SuperExploperActivity.pendingSession.database.beginTransaction();
                transactionStarted = true;

                // a skipped header row still counts for the reported line numbers
                importCount = ignoreHeadersSwitch.isChecked() ? 1 : 0;

                busyProgressBar.setVisibility(View.VISIBLE);

                // The skip list is split on commas and each entry must equal a column name
                // exactly, spaces included.
                String pkColumns = skipColumnsEdit.getText().toString().trim();
                List<String> ignoredColumnNames = null;

                if (!pkColumns.equals("")) {

                    ignoredColumnNames = Arrays.asList(pkColumns.split(","));

                }

                java.util.Iterator<CSVRecord> iter = input.iterator();

                while (iter.hasNext()) {

                    CSVRecord r = iter.next();

                    ContentValues contentValues = new ContentValues();

                    if (r.values().length > columnTypes.size()) {

                        // Arrays.toString gives text like [a, b], cut to its first 50 characters
                        // for the message.
                        line = Arrays.toString(r.values());

                        if (line.length() <= 50) {

                            line = line.substring(0, line.length());

                        } else {

                            line = line.substring(0, 50);

                        }

                        errorMsg = "Error occured: Too many values(" + r.values().length + "), more than total columns(" + columnTypes.size() + ") in the table.\nFix the error at line " + (importCount + 1) + ":" + line + " and retry import.";
                        break;

                    }

                    // A record shorter than the table leaves the remaining columns out of
                    // contentValues.
                    for (int index = 0; index < r.values().length; index++) {

                        String column = r.values()[index].toString();

                        // lets be safe about ignoredColumns
                        if (ignorePkSwitch.isChecked() && ignoredColumnNames != null) {

                            // A value is dropped when the name of the column at its position is in
                            // the skip list; only the switch enables this.
                            if (ignoredColumnNames.contains(columnNames.get(index))) {
                                continue;
                            }

                        }
                        // The name is wrapped in double quotes so the key is an SQL quoted
                        // identifier.
                        String keyColumnName = "\"" + columnNames.get(index) + "\"";

                        // An empty field becomes an empty string for a text column and NULL for
                        // any other type, so an empty value in an integer column is stored as
                        // NULL. Non-empty fields are always passed as strings.
                        if (column.isEmpty()) {

                            if (columnTypes.get(index) == Cursor.FIELD_TYPE_STRING) {

                                contentValues.put(keyColumnName, "");

                            } else {

                                contentValues.putNull(keyColumnName);

                            }

                        } else {

                            contentValues.put(keyColumnName, column);

                        }

                    }

                    // line holds this record's preview while insertRow runs, so an exception
                    // thrown there names the record; it is cleared after a successful insert.
                    line = Arrays.toString(r.values());

                    if (line.length() <= 50) {

                        line = line.substring(0, line.length());

                    } else {

                        line = line.substring(0, 50);

                    }

                    // The table name is passed wrapped in single quotes.
                    SuperExploperActivity.pendingSession.insertRow("'" + tableName + "'", contentValues);

                    importCount++;

                    line = "";

                }

                // The parser is closed only when the loop ends normally or breaks.
                input.close();

            } catch (SQLException e) {

                ex = e;

            } catch (IOException e) {

                ex2 = e;

            } catch (RuntimeException e) {

                ex3 = e;

            } catch (Exception e) {

                errorMsg += "Error occured - Exception \"" + e.getLocalizedMessage() + "\".\nFix error at line " + (importCount + 1) + ":" + line + " and retry.";

            }

            // At most one exception is stored per run, so only one of these messages is added.
            if (ex != null) {

                errorMsg += "Error occured - SQLException \"" + ex.getLocalizedMessage() + "\".\nFix error at line " + (importCount + 1) + ":" + line + " and retry.";

            } else if (ex2 != null) {

                errorMsg += "Error occured - IOException \"" + ex2.getLocalizedMessage() + "\".\nFix error at line " + (importCount + 1) + ":" + line + " and retry.";

            } else if (ex3 != null) {

                errorMsg += "Error occured - RuntimeException \"" + ex3.getLocalizedMessage() + "\".\nFix error at line " + (importCount + 1) + ":" + line + " and retry.";

            }

            // The error view is shown even when the text is empty.
            errorMsgView.setText(errorMsg);
            errorMsgView.setVisibility(View.VISIBLE);

            busyProgressBar.setVisibility(View.INVISIBLE);

            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(DisplayImportFile.this);

            confirmBuilder.setTitle("Import status");
            // The dialog can't be dismissed without a button, so the transaction left open by the
            // import is always ended by Commit or Cancel.
            confirmBuilder.setCancelable(false);

            // Success and error share the count; importCount includes the skipped header row.
            if (errorMsg.equals("")) {

                confirmBuilder.setMessage("Parsed file and processed " + importCount + " lines.\n" + "Do you want to commit current transaction (all looks good) into table " + DisplayImportFile.this.tableName + "?");

            } else {

                confirmBuilder.setTitle("Import error");
                confirmBuilder.setMessage("Parsed file and processed " + importCount + " lines.\n" + errorMsg + "\nDo you want to commit current transaction (incomplete import)" + DisplayImportFile.this.tableName + "?");

            }

            confirmBuilder.setPositiveButton("Commit Transaction", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Commits every row inserted so far, including those of an incomplete import,
                    // then returns RESULT_OK and closes the screen.
                    if (transactionStarted) {

                        SuperExploperActivity.pendingSession.database.setTransactionSuccessful();
                        SuperExploperActivity.pendingSession.database.endTransaction();
                        transactionStarted = false;

                    }

                    dialog.dismiss();
                    DisplayImportFile.this.setResult(RESULT_OK);
                    DisplayImportFile.this.finish();
                    Toast.makeText(getApplicationContext(), "Import committed!", Toast.LENGTH_LONG).show();

                }
            });
            confirmBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // Ends the transaction without marking it successful, so the inserted rows are
                    // not kept; the screen stays open for another try.
                    if (transactionStarted) {

                        SuperExploperActivity.pendingSession.database.endTransaction();
                        transactionStarted = false;

                    }

                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Import canceled!", Toast.LENGTH_SHORT).show();

                }
            });

            AlertDialog alert = confirmBuilder.create();
            alert.show();

        });

        quoteCharEdit = findViewById(R.id.edtSqliteImportQuoteChar);

        // Restoring comes last, so values saved across recreation override those loaded from
        // conf_imp.
        if (savedInstanceState != null) {

            fileNameView.setText(savedInstanceState.getString("IMPORT_FILE_PATH"));
            ignoreHeadersSwitch.setChecked(savedInstanceState.getBoolean("IMPORT_SKIP_HEADER"));
            ignorePkSwitch.setChecked(savedInstanceState.getBoolean("IMPORT_FSKIP_COLUMNS"));
            skipColumnsEdit.setText(savedInstanceState.getString("IMPORT_SKIP_COLUMNS_LIST"));
            fieldSeparatorEdit.setText(savedInstanceState.getString("IMPORT_FIELD_SEP"));
            quoteCharEdit.setText(savedInstanceState.getString("EXPORT_ENCLOSED_BY"));

        }

    }

    /**
     * The action bar home arrow goes through onBackPressed so it gets the same closing animation.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Saves the form under the same keys that onCreate restores, including EXPORT_ENCLOSED_BY for
     * the quote text.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("IMPORT_FILE_PATH", fileNameView.getText().toString());
        outState.putBoolean("IMPORT_SKIP_HEADER", ignoreHeadersSwitch.isChecked());
        outState.putBoolean("IMPORT_FSKIP_COLUMNS", ignorePkSwitch.isChecked());
        outState.putString("IMPORT_SKIP_COLUMNS_LIST", skipColumnsEdit.getText().toString());
        outState.putString("IMPORT_FIELD_SEP", fieldSeparatorEdit.getText().toString());
        outState.putString("EXPORT_ENCLOSED_BY", quoteCharEdit.getText().toString());

    }

}
