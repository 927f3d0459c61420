/*
 * Runs an SQL editor screen over one SQLite database: the user builds a statement in a text field
 * with keyword and snippet buttons, runs it on a background QueryTask, and sees the result either
 * in a row display screen or as a toast. Saved statements live in the savedQueries list, which
 * mirrors a sqls.json file in the app data directory; every change goes through
 * writeQueriesToFile, and loadSavedQueries rebuilds the list from that file. The label
 * txtQueryMakerDisplayQueries keeps the index of the selected saved statement in its tag, with -1
 * meaning none, and the save, delete and state-saving code all read that tag. onCreate must set
 * the tag through showNoQuerySelected before any handler or restoreQueryState reads it. File
 * picker screens, told apart by request codes, supply .sql files to import into the list or to run
 * as a batch.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.filex.R;

import app.filebrowser.DatabaseManager;
import app.filebrowser.MainActivity;
import app.filebrowser.SqliteMasterHelper;
import app.model.ExternalFileItem;
import app.model.FileItem;
import app.util.ThemeHelper;
import errors.ErrorReporter;
import db.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QueryTask.Callback so the background task can report back through onQueryExecuted,
 * which clears queryTask and hides the progress bar.
 */
public class QueryMaker extends androidx.appcompat.app.AppCompatActivity implements QueryTask.Callback {
    /**
     * Path of the database file, taken from the DBPATH intent extra and passed on to the batch
     * runner and the result display screens.
     */
    public String dbPath = "";
    /**
     * Shared connection from MainActivity.openSharedDatabase; onCreate finishes the activity when
     * it is null, so the handlers it wires can assume it is set.
     */
    public DatabaseManager database = null;
    /**
     * Tracks whether the scroll view of keyword buttons is shown; flipped only by the keyboard
     * image toggle.
     */
    public boolean keyboardVisible = true;
    /**
     * Row cap read from the cursor window size setting and handed to every QueryTask this screen
     * starts.
     */
    public int rowLimit = 0;
    /**
     * In-memory copy of the saved statements; an entry's index is what the selection label stores
     * in its tag and what the popup menu uses as item id.
     */
    public ArrayList<String> savedQueries = new ArrayList<String>();

    public Spinner tableSpinner = null;
    /**
     * Holds a task from the moment the run button starts one until onQueryExecuted or
     * cancelRunningQuery clears it; the run button refuses a new query while it holds a task that
     * is not cancelled.
     */
    public QueryTask queryTask = null;
    /**
     * Static, so the cursor of the last row-returning query outlives this activity instance; it is
     * set in onQueryExecuted right after the result screen is launched.
     */
    public static Cursor resultCursor;
    public ProgressBar progressBar = null;

    /**
     * Appends a non-blank statement, persists the whole list and selects the new entry. Returns
     * the new index, or 0 when the text is blank or saving fails, so a 0 on its own does not tell
     * a new first entry from a rejection. Only spaces count as blank, so text made of tabs or
     * newlines is accepted.
     */
    public final int saveQuery(String curEdtQuery)
    {
        if (isBlank(curEdtQuery)) { return 0; }
        try {
            savedQueries.add(curEdtQuery);
            writeQueriesToFile(savedQueries);
            // With three entries already saved, the new one lands at index 3 and the label reads
            // "4: " followed by its preview.
            int curPos  = savedQueries.size() - 1;
            showSelectedQuery(curPos, savedQueries.get(savedQueries.size() - 1));
            // Shows the delete control, which is hidden whenever the list is empty.
            findViewById(R.id.llQMDelete).setVisibility(View.VISIBLE);
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error, " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return 0; }
        Toast.makeText(getApplicationContext(), "Query saved.", Toast.LENGTH_SHORT).show();
        return savedQueries.size() - 1;
    }
    /**
     * Hides the progress bar and stops the background query with an interrupt request; clearing
     * queryTask lets the run button start a new one. When no task is held only the bar is hidden.
     * Called from back, from state saving and through the up arrow.
     */
    public final void cancelRunningQuery()
    {
        progressBar.setVisibility(View.GONE);
        // The null check matters because a completed task has already been cleared in
        // onQueryExecuted.
        if (queryTask != null && !queryTask.isCancelled()) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }
    /**
     * Dispatches on the request codes this screen uses: 2 is a .sql file picked for import, 3 only
     * asks for a reload of the saved list, and 4 is a .sql file picked for a batch run, which is
     * forwarded to QueryRunBatch under request code 5. Codes 0 from export, 1 from the result
     * display and 5 fall through without action.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen file in the path extra; an empty path skips
                    // the import.
                    String selsqlfname = data.getStringExtra("path");
                    if (!selsqlfname.isEmpty()) {
                        // Each line of the file is treated as one complete statement.
                        ArrayList<String> alqueries = SqliteMasterHelper.readLines(selsqlfname);

                        int noqueries = 0;
                        int i=0;
                        // Blank lines and lines starting with -- are skipped; every other line is
                        // appended. Once 41 statements have been counted the next one is still
                        // added and the loop stops, so one import adds at most 42 entries and
                        // noqueries then reads 42.
                        while (i < alqueries.size()) {
                            if (isBlank(alqueries.get(i))) {}
                            else if (alqueries.get(i).startsWith("--")) {}
                            else {
                                savedQueries.add(alqueries.get(i));
                                if (noqueries > 40) {
                                    noqueries++;
                                    break;
                                }
                                noqueries++;
                            }
                            i++;
                        }
                        // Only when something was imported is the list written, reported in a
                        // dialog and reloaded from the file; the reload also applies the 101-entry
                        // cap of loadSavedQueries.
                        if (noqueries > 0) {
                            try
                            {
                                writeQueriesToFile(savedQueries);
                            }
                            catch(Exception e) {
                                Toast.makeText(getApplicationContext(), "Error, " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                            SqliteMasterHelper.showAlertDialog("SQL Statement import status", noqueries + " SQL statement(s) were imported from " + selsqlfname, this, false);
                            loadSavedQueries();
                        }
                    }
                }
                break;
            }
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    loadSavedQueries();
                } break;
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen .sql file and this database path are handed to the batch runner;
                    // its own result comes back under code 5.
                    String selfpath = data.getStringExtra("path");

                    Intent intent = new Intent(this, QueryRunBatch.class);
                    intent.putExtra("DBPATH", dbPath);
                    intent.putExtra("file", selfpath);

                    startActivityForResult(intent, 5);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                }
                break;
            }
        }
    }
    /**
     * Stops any running query before finishing, so a cancelled AsyncTask does not deliver its
     * result to a finished screen, and always reports RESULT_OK to the caller.
     */
    @Override
    public final void onBackPressed()
    {
        cancelRunningQuery();
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
    /**
     * Builds the screen in a fixed order: theme and layout, database open, query file migration
     * and load, spinners, button handlers, then the empty selection label and state restore.
     * showNoQuerySelected must run before restoreQueryState and before any click can read the
     * label's tag, which is cast straight to Integer.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take its attributes.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_querymaker);

        // custom actionbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        ViewGroup mTitleTextView = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_querymaker, null);
        actionBar.setCustomView(mTitleTextView);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent callerIntent = getIntent();

        callerIntent.getStringArrayListExtra("TBL_LIST");
        dbPath = callerIntent.getStringExtra("DBPATH");

        // A null database ends the screen at once; every step below relies on it being open.
        database = MainActivity.openSharedDatabase(this, dbPath);
        if (database == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry for some reason it encountered error. " +
                            "Click again to reopen the database. I do not know why, tried hard to find it. " +
                            "Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
        // The notepad font size setting is either the word default or a number parsed as the text
        // size in the editor.
        String npfontsize = SqliteMasterHelper.getNotePadFontSize(this); if (!npfontsize.equals("default")) { edtQuery.setTextSize(Integer.parseInt(npfontsize)); }
        rowLimit = SqliteMasterHelper.getCursorWindowSizeValue(getApplicationContext());

        // migrate queries from the old plain-text file to sqls.json
        String sqlstmtsfname = getQueryDirectory() + "/sqls";
        // An older plain-text statements file, if present, is converted to sqls.json and deleted
        // only after the write succeeds; a failure leaves it in place to be converted on the next
        // open. The conversion drops blank and -- lines, like every write does.
        File fobj = new File(sqlstmtsfname);
        if (fobj.exists()) {
            try {
                ArrayList<String> alqueries = SqliteMasterHelper.readLines(sqlstmtsfname);
                writeQueriesToFile(alqueries);
                fobj.delete();
                Log.i("QueryMaker", "Upgrade completed, found " + alqueries.size() + " queries");
                if (alqueries.size() > 0) { Log.i("QueryMaker", "Upgrade first query " + alqueries.get(0));}
            }
            catch( Exception e) {
                Log.i("QueryMaker", "Upgrade error " + e.getLocalizedMessage());
            }
        }
        // Fills savedQueries from sqls.json, which by now holds any migrated statements.
        loadSavedQueries();

        LinearLayout displayQueriesLayout = (LinearLayout)findViewById(R.id.llQueryMakerDisplayQueries);
        // Tapping the selection label opens the popup list of saved statements.
        displayQueriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showQueryPopUpMenu(v); }
        });


        progressBar = (ProgressBar)findViewById(R.id.qm_progressFilesQueryExecBusy);
        // Hidden until a query is started from the run button.
        progressBar.setVisibility(View.GONE);

        // Table names come from the schema with android_metadata removed, so the spinner lists
        // only the database's own tables.
        final ArrayList<String> tlist = database.getSchemaNames("table");
        tlist.remove("android_metadata");

        tableSpinner = (Spinner) findViewById(R.id.qm_spinner_tbllist);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, tlist);
        tableSpinner.setAdapter(spinnerAdapter);

        // Each table selection rebuilds the column spinner from that table's column info.
        tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) tableSpinner.getAdapter();
                String tblname = adapter.getItem(position);

                ArrayList<HashMap<String, String>> columnInfo = database.tryGetTableInfo(tblname);
                ArrayList<String> colnames = database.getColumnNames(columnInfo);

                // A final entry joins every column name, each prefixed with a comma: for columns
                // id and name the spinner shows id, name and ,id,name.
                String joined = "";
                for (String item : colnames){ joined += "," + item; }
                colnames.add(joined);

                Spinner columnSpinner = (Spinner)findViewById(R.id.qm_spinner_tblcollist);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(QueryMaker.this, R.layout.spinner_item_text, colnames);
                columnSpinner.setAdapter(spinnerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // buttons, text controls
        int color = SqliteMasterHelper.resolveThemeValue(getTheme(), R.attr.customButtonColor);

        TextView textQueryMakerDelete = (TextView)findViewById(R.id.txtQMDelete);
        GradientDrawable temgdDelete = (GradientDrawable)(textQueryMakerDelete.getBackground());
        temgdDelete.setColor(color);

        // Deletes the selected saved statement and selects the last remaining one. The editor text
        // is replaced only when it still equals the deleted statement, so unsaved edits stay; with
        // no entries left the label resets and the delete control hides.
        textQueryMakerDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is the index last stored by showSelectedQuery, or -1 from
                // showNoQuerySelected.
                int curSelQueryPos = (Integer) ((TextView) findViewById(R.id.txtQueryMakerDisplayQueries)).getTag();
                // Nothing to delete when the list is empty or no entry is selected.
                if (savedQueries.size() == 0 || curSelQueryPos == -1) {
                    return;
                }
                EditText edtSQL = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtSQL.getText().toString();
                String curSelQuery = savedQueries.get(curSelQueryPos);
                String newSelQuery = "";

                Log.i("QueryMaker", "curEdtQuery=" + curEdtQuery);
                Log.i("QueryMaker", "curSelQuery=" + curSelQuery);

                // Indexes after the removed entry shift down by one; deleting index 1 of three
                // leaves two entries and the selection moves to index 1, labelled "2: ".
                savedQueries.remove(curSelQueryPos);
                try {
                    writeQueriesToFile(savedQueries);
                    if (savedQueries.size() > 0) {
                        newSelQuery = savedQueries.get(savedQueries.size() - 1);
                        if (curEdtQuery.equals(curSelQuery)){     // replace only if it is the same
                            Log.i("QueryMaker", "showing newSelQuery=" + newSelQuery);
                            edtSQL.setText(newSelQuery);
                        }
                        showSelectedQuery(savedQueries.size() - 1, newSelQuery);
                    } else
                    {
                        Log.i("QueryMaker", "showing newSelQuery=no query");
                        showNoQuerySelected();
                    }
                if (savedQueries.size() == 0) { findViewById(R.id.llQMDelete).setVisibility(View.GONE); }
                }
                catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "Error, " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                Toast.makeText(getApplicationContext(), "Query saved.", Toast.LENGTH_SHORT).show();
                return;
            }
        });
        // The delete control starts hidden when nothing is saved.
        if (savedQueries.size() == 0)
        {
            findViewById(R.id.llQMDelete).setVisibility(View.GONE);
        }

        TextView texQMdownarrowtableList = (TextView)findViewById(R.id.txtQMdownarrowtablelist);
        GradientDrawable temtexQMdownarrowtableList = (GradientDrawable)(texQMdownarrowtableList.getBackground());
        temtexQMdownarrowtableList.setColor(color);

        // Inserts the selected table name at the cursor.
        texQMdownarrowtableList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String curEdtQuery = tableSpinner.getSelectedItem().toString();
                insertAtCursor(curEdtQuery);
            }
        });
        TextView texQMdownarrowtablecollist = (TextView)findViewById(R.id.txtQMdownarrowtablecollist);
        GradientDrawable temtexQMdownarrowtablecollist = (GradientDrawable)(texQMdownarrowtablecollist.getBackground());
        temtexQMdownarrowtablecollist.setColor(color);

        // Inserts the selected column entry, which may be the joined list built in the table
        // listener.
        texQMdownarrowtablecollist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Spinner columnSpinner = (Spinner)findViewById(R.id.qm_spinner_tblcollist);
                String curEdtQuery = columnSpinner.getSelectedItem().toString();
                insertAtCursor(curEdtQuery);
            }
        });
        // With no tables the table and column pickers are hidden, and with them the two arrows
        // whose handlers read the spinner selection.
        if (tableSpinner.getCount() <= 0) {
            texQMdownarrowtableList.setVisibility(View.GONE);
            texQMdownarrowtablecollist.setVisibility(View.GONE);
            tableSpinner.setVisibility(View.GONE);
            Spinner columnSpinner = (Spinner)findViewById(R.id.qm_spinner_tblcollist);
            columnSpinner.setVisibility(View.GONE);
        }

        ImageView imgQueryMakerDelete = (ImageView)findViewById(R.id.querymaker_imageplus);
        // Picks a .sql file under the external storage root to import into the saved list; the
        // result comes back as request code 2.
        imgQueryMakerDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(QueryMaker.this, DisplayFileExplorer.class);
                ArrayList<String> alftypes = new ArrayList<String>();
                alftypes.add("sql");
                intent.putStringArrayListExtra("filetypes", alftypes);
                String msg = "[Select a file with .sql extension to import SQL statements to the top left sql list. Each SQL statement must be in a single line]";
                intent.putExtra("message", msg);
                String dirname = Environment.getExternalStorageDirectory().getPath();
                intent.putExtra("rootpath", dirname);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });
        // Same picker under request code 4, whose result starts a batch run of the chosen file.
        findViewById(R.id.querymaker_batch).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(QueryMaker.this, DisplayFileExplorer.class);
                intent.putStringArrayListExtra("filetypes", new ArrayList<String>(java.util.Collections.singletonList("sql")));
                intent.putExtra("message", "[Select a file with .sql extension to run its SQL statements as a batch on this database. Each SQL statement must be in a single line]");
                intent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });
        ImageView imgQueryMakerExport = (ImageView)findViewById(R.id.querymaker_imageexport);
        // Sends the editor text to the export screen as a query with no table and no row count;
        // blank text is refused with a toast.
        imgQueryMakerExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtSQL = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String queryText = edtSQL.getText().toString();
                if (isBlank(queryText)) {
                    Toast.makeText(getApplicationContext(), "Empty query. Please type a query first to schedule it", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(QueryMaker.this, ExportData.class);
                intent.putExtra("table", "");
                intent.putExtra("query", queryText);
                intent.putExtra("nrows", "");
                // Request code 0 has no branch in onActivityResult.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });
        ImageView imgQueryMakerKeyboard = (ImageView)findViewById(R.id.querymaker_keyboard);
        // Toggles the scroll view of keyword buttons, keeping keyboardVisible in step with its
        // visibility.
        imgQueryMakerKeyboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScrollView qmkeyboardlayout = (ScrollView)findViewById(R.id.scrlQMQueryDisplay);
                if (keyboardVisible) {
                    qmkeyboardlayout.setVisibility(View.GONE);
                    keyboardVisible = false;
                } else {
                    qmkeyboardlayout.setVisibility(View.VISIBLE);
                    keyboardVisible = true;
                }
            }
        });

        // Keyword buttons insert their own label text at the cursor, so changing a label in the
        // layout changes what gets inserted.
        final Button btnQMSelect = (Button)findViewById(R.id.btnQMSelect);
        btnQMSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSelect.getText().toString());
            }
        });
        final Button btnQMSelectStart = (Button)findViewById(R.id.btnQMSelectStart);
        btnQMSelectStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSelectStart.getText().toString());
            }
        });
        final Button btnQMSelectFrom = (Button)findViewById(R.id.btnQMSelectFrom);
        btnQMSelectFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSelectFrom.getText().toString());
            }
        });
        final Button btnQMSelectWhere = (Button)findViewById(R.id.btnQMSelectWhere);
        btnQMSelectWhere.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSelectWhere.getText().toString());
            }
        });
        final Button btnQMSelectLimit = (Button)findViewById(R.id.btnQMSelectLimit);
        btnQMSelectLimit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSelectLimit.getText().toString());
            }
        });
        // Unlike the buttons around it, this one inserts a fixed string rather than its label.
        Button btnQMInsert =(Button)findViewById(R.id.btnQMInsert);
        btnQMInsert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor("insert into ");
            }
        });
        final Button btnQMValue = (Button)findViewById(R.id.btnQMValue);
        btnQMValue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMValue.getText().toString());
            }
        });
        final Button btnQMValuesEnd = (Button)findViewById(R.id.btnQMValuesEnd);
        btnQMValuesEnd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMValuesEnd.getText().toString());
            }
        });
        final Button btnQMUpdate = (Button)findViewById(R.id.btnQMUpdate);
        btnQMUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMUpdate.getText().toString());
            }
        });
        final Button btnQMSet = (Button)findViewById(R.id.btnQMSet);
        btnQMSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMSet.getText().toString());
            }
        });
        final Button btnQMDelete = (Button)findViewById(R.id.btnQMDelete);
        btnQMDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMDelete.getText().toString());
            }
        });
        final Button btnQMOrderby = (Button)findViewById(R.id.btnQMOrderby);
        btnQMOrderby.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMOrderby.getText().toString());
            }
        });
        final Button btnQMAsc = (Button)findViewById(R.id.btnQMAsc);
        btnQMAsc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMAsc.getText().toString());
            }
        });
        final Button btnQMDesc = (Button)findViewById(R.id.btnQMDesc);
        btnQMDesc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMDesc.getText().toString());
            }
        });
        final Button btnQMGroupby = (Button)findViewById(R.id.btnQMGroupby);
        btnQMGroupby.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMGroupby.getText().toString());
            }
        });
        final Button btnQMHaving = (Button)findViewById(R.id.btnQMHaving);
        btnQMHaving.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMHaving.getText().toString());
            }
        });
        final Button btnQMDistinct = (Button)findViewById(R.id.btnQMDistinct);
        btnQMDistinct.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMDistinct.getText().toString());
            }
        });
        // Inserts a fixed create-table template at the cursor without clearing the editor.
        Button btnQMCreateTable =(Button)findViewById(R.id.btnQMCreateTable);
        btnQMCreateTable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor("create table if not exists testtbl(a Integer primary key asc, b Text not null);");
            }
        });
        final Button btnInteger = (Button)findViewById(R.id.btnInteger);
        btnInteger.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnInteger.getText().toString());
            }
        });
        final Button btnQMReal = (Button)findViewById(R.id.btnQMReal);
        btnQMReal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMReal.getText().toString());
            }
        });
        final Button btnQMText = (Button)findViewById(R.id.btnQMText);
        btnQMText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMText.getText().toString());
            }
        });
        final Button btnQMBlob = (Button)findViewById(R.id.btnQMBlob);
        btnQMBlob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMBlob.getText().toString());
            }
        });
        final Button btnQMNull = (Button)findViewById(R.id.btnQMNull);
        btnQMNull.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMNull.getText().toString());
            }
        });
        final Button btnQMNotNull = (Button)findViewById(R.id.btnQMNotNull);
        btnQMNotNull.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMNotNull.getText().toString());
            }
        });
        final Button btnQMDef = (Button)findViewById(R.id.btnQMDef);
        btnQMDef.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                insertAtCursor(btnQMDef.getText().toString());
            }
        });
        // Clears the editor before inserting its label, so the drop statement always starts a
        // fresh query.
        final Button btnQMDropTable = (Button)findViewById(R.id.btnQMDropTable);
        btnQMDropTable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                edtQuery.setText(""); // clear the edit text before inserting the snippet
                insertAtCursor(btnQMDropTable.getText().toString());
            }
        });
        // The snippet buttons from here on replace the whole editor text through
        // bindSnippetButton.
        Button btnQMListTables = (Button)findViewById(R.id.btnQMListTables);
        String listTables = "SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='table'";
        bindSnippetButton(btnQMListTables, listTables);

        Button btnQMListViews = (Button)findViewById(R.id.btnQMListViews);
        String listViews = "SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='view'";
        bindSnippetButton(btnQMListViews, listViews);

        Button btnQMListTriggers = (Button)findViewById(R.id.btnQMListTriggers);
        String listTriggers = "SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='trigger'";
        bindSnippetButton(btnQMListTriggers, listTriggers);

        Button btnQMListIndexes = (Button)findViewById(R.id.btnQMListIndexes);
        String listIndexes = "SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='index'";
        bindSnippetButton(btnQMListIndexes, listIndexes);

        Button btnQMShowTableSchema = (Button)findViewById(R.id.btnQMShowTableSchema);
        // Snippets can start with a -- line; such text runs from the editor, but
        // writeQueriesToFile skips any statement starting with -- when the list is saved.
        String showTableSchema = "--change t1 to actual table name\nSELECT sql FROM sqlite_master WHERE type = 'table' AND tbl_name = 't1'";
        bindSnippetButton(btnQMShowTableSchema, showTableSchema);

        Button btnQMCreateView = (Button)findViewById(R.id.btnQMCreateView);
        String createView = "create view v1 as select '1'";
        bindSnippetButton(btnQMCreateView, createView);

        Button btnQMCreateIndex = (Button)findViewById(R.id.btnQMCreateIndex);
        String createIndex = "create index index1 on t1(a)";
        bindSnippetButton(btnQMCreateIndex, createIndex);

        Button btnQMSqliteVersion = (Button)findViewById(R.id.btnQMSqliteVersion);
        String sqliteVersion = "select sqlite_version()";
        bindSnippetButton(btnQMSqliteVersion, sqliteVersion);

        Button btnQMClearPrev = (Button)findViewById(R.id.cardQMClearPrev);
        // Deletes everything before the cursor, keeping only the text after it; with the cursor at
        // the end the editor becomes empty.
        btnQMClearPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();

                int cursorPos = edtQuery.getSelectionStart();
                String afterCursor = new String("");
                if (cursorPos < edtQuery.length()) { afterCursor = curEdtQuery.subSequence(cursorPos, edtQuery.length()).toString(); }
                edtQuery.setText(afterCursor);
            }
        });

        Button btnQMClearPrev1 = (Button)findViewById(R.id.cardQMClearPrevWord);
        // Removes the last word before the cursor along with any non-word characters after it. For
        // "select * from " the pattern matches "from " and leaves "select * "; pressing again
        // matches all of "select * " and leaves an empty prefix. The cursor goes back to where the
        // kept prefix ends.
        btnQMClearPrev1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();
                int cursorPos = edtQuery.getSelectionStart();
                String beforeCursor = curEdtQuery.subSequence(0, cursorPos).toString();
                String afterCursor = curEdtQuery.subSequence(cursorPos, curEdtQuery.length()).toString();
                beforeCursor = beforeCursor.replaceAll("\\w+[^\\w]*$", "");
                edtQuery.setText(beforeCursor + afterCursor);
                edtQuery.setSelection(beforeCursor.length());
            }
        });

        Button btnQMClearNext2 = (Button)findViewById(R.id.cardQMClearAfterWord);
        // Removes any non-word characters after the cursor and the word that follows them, so " *
        // from t1" becomes " t1", with the cursor left where it was.
        btnQMClearNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();
                int cursorPos = edtQuery.getSelectionStart();
                String beforeCursor = curEdtQuery.subSequence(0, cursorPos).toString();
                String afterCursor = curEdtQuery.subSequence(cursorPos, curEdtQuery.length()).toString();
                afterCursor = afterCursor.replaceAll("^[^\\w]*\\w+", "");
                edtQuery.setText(beforeCursor + afterCursor);
                edtQuery.setSelection(beforeCursor.length());
            }
        });

        Button btnQMClearNext = (Button)findViewById(R.id.cardQMClearAfter);
        // Drops everything after the cursor and leaves the cursor at the end of the remaining
        // text.
        btnQMClearNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();
                int cursorPos = edtQuery.getSelectionStart();
                String beforeCursor = curEdtQuery.subSequence(0, cursorPos).toString();
                edtQuery.setText(beforeCursor);
                edtQuery.setSelection(beforeCursor.length());
            }
        });

        Button btnQMSave = (Button)findViewById(R.id.cardQMSave);
        // Overwrites the selected saved statement with the editor text, or appends it through
        // saveQuery when nothing is selected or the list is empty. On a write failure the message
        // is only logged and the label is not refreshed, while the in-memory entry has already
        // been replaced.
        btnQMSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();
                int curSelQueryPos = (Integer)((TextView)findViewById(R.id.txtQueryMakerDisplayQueries)).getTag();
                if (savedQueries.size() == 0 || curSelQueryPos == -1) { saveQuery(curEdtQuery); }
                else {
                    savedQueries.set(curSelQueryPos, curEdtQuery);
                    try { writeQueriesToFile(savedQueries); }
                    catch(Exception e) { Log.i("QueryMaker", String.valueOf(e.getLocalizedMessage())); return; }
                    showSelectedQuery(curSelQueryPos, curEdtQuery);
                    Toast.makeText(getApplicationContext(), "Updated SQL stmt", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnQMSaveNew = (Button)findViewById(R.id.cardQMSaveNew);
        // Always appends the editor text as a new entry, even when a saved one is selected.
        btnQMSaveNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String curEdtQuery = edtQuery.getText().toString();
                saveQuery(curEdtQuery);
            }
        });


        // example sqls
        Button btnQMExampleCreateTable = (Button)findViewById(R.id.btnQMExampleCreateTable);
        String exampleCreateTable = "--change t1 to actual table name, c* to column names\nCREATE TABLE t1(\nc0 INT PRIMARY KEY NOT NULL,\nc1 TEXT    NOT NULL,\nc3 CHAR(50),\nc4 REAL\n)";
        bindSnippetButton(btnQMExampleCreateTable, exampleCreateTable);

        Button btnQMExampleSelect = (Button)findViewById(R.id.btnQMExampleSelect);
        String exampleSelect = "--change t1 to actual table name, c* to column names\nSelect c1, c2 from t1";
        bindSnippetButton(btnQMExampleSelect, exampleSelect);

        Button btnQMExampleInsert = (Button)findViewById(R.id.btnQMExampleInsert);
        String exampleInsert = "--change t1 to actual table name, c* to column names, v* to values\nINSERT INTO t1 (c1,c2)\nVALUES(v1,\tv2)";
        bindSnippetButton(btnQMExampleInsert, exampleInsert);

        Button btnQMExampleUpdate = (Button)findViewById(R.id.btnQMExampleUpdate);
        String exampleUpdate = "--change t1 to actual table name, c* to column names, v* to values, lookup id is generally a primary key\nUPDATE t1\nSET c2 = 'v2', c3='v3'\nWHERE id = 3";
        bindSnippetButton(btnQMExampleUpdate, exampleUpdate);

        ImageView imgQMOK = (ImageView)findViewById(R.id.imgQMOK);
        // Starts the editor text on a QueryTask unless it is blank or a task is already held and
        // not cancelled; the outcome arrives in onQueryExecuted.
        imgQMOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtSQL = (EditText)findViewById(R.id.edtQMQueryDisplay);
                String queryText = edtSQL.getText().toString();
                if (isBlank(queryText)) {
                    Toast.makeText(getApplicationContext(), "Empty query.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (queryTask != null && !queryTask.isCancelled()) {
                    return;
                }
                try {
                    ArrayList<FileItem> selFileItems = new ArrayList<>();
                    // The task gets one ExternalFileItem built from null as its only parameter;
                    // query, database, row cap and callback travel in fields set before execution.
                    selFileItems.add(new ExternalFileItem(null));
                    queryTask = new QueryTask();
                    queryTask.callback = QueryMaker.this;
                    queryTask.database = database;
                    queryTask.query = queryText;
                    queryTask.rowLimit = rowLimit;
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queueing on the default serial executor.
                    queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selFileItems.toArray(new FileItem[selFileItems.size()]));
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    // A failure while building or starting the task is shown in a dialog instead
                    // of ending the screen.
                    SqliteMasterHelper.showAlertDialog("Error running query", ex.toString(), QueryMaker.this, false);
                }
            }
        });
        // Sets the label tag to -1 so every later tag read finds an Integer.
        showNoQuerySelected();


        // Restores editor text and selection from the saved bundle, or from the caller's
        // CURRENT_SQL extra, or from the first saved statement.
        restoreQueryState(savedInstanceState);
    }
    /**
     * Wires a button to replace the editor text with a fixed snippet. After clearing, the cursor
     * sits at 0, so insertAtCursor adds no leading space and leaves the cursor after the snippet.
     */
    public final void bindSnippetButton(Button button, String snippet) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtQuery = (EditText) findViewById(R.id.edtQMQueryDisplay);
                edtQuery.setText(""); // clear the edit text before inserting the snippet
                insertAtCursor(snippet);
            }
        });
    }
    /**
     * Returns true with no items, so the bar shows only the custom view and the up arrow.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) { return true; }
    /**
     * The up arrow behaves like back: it cancels any query and finishes with RESULT_OK, and the
     * default handling still runs after it.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Restores the same way as the end of onCreate, so on recreation the label and editor are set
     * twice from the same bundle.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("QueryMaker", "onRestoreInstanceState");
        restoreQueryState(savedInstanceState);
    }
    /**
     * Saves the editor text, the selected index from the label tag and, when tables exist, the
     * chosen table name; then cancels any running query, since the task reports to this instance.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        EditText edtSQL = (EditText)findViewById(R.id.edtQMQueryDisplay);
        String curEdtQuery = edtSQL.getText().toString();
        Log.i("QueryMaker", "onSaveInstanceState: edtSQL= " + curEdtQuery);
        outState.putString("CUR_EDT_QUERY", curEdtQuery);

        int curSelQueryPos = (Integer)((TextView)findViewById(R.id.txtQueryMakerDisplayQueries)).getTag();
        outState.putInt("CUR_QUERY_POS", curSelQueryPos);
        Log.i("QueryMaker", "onSaveInstanceState: curPos=" + curSelQueryPos);

        if (tableSpinner.getCount() > 0) {
            String topSelTable = tableSpinner.getSelectedItem().toString();
            outState.putString("CUR_TOP_TABLE_SELECT", topSelTable);
        }

        // terminate any running async tasks
        cancelRunningQuery();
    }
    /**
     * Returns the app data directory that holds sqls.json; on failure the error is reported and
     * null is returned.
     */
    public final String getQueryDirectory()
    {
        String sqlstmtsfname = "";
        try { sqlstmtsfname = SqliteMasterHelper.getDataDir(this); }
        catch(Exception ex) {ErrorReporter.report(ex, getApplicationContext(), 1); return null; }
        return sqlstmtsfname;
    }
    /**
     * Splices text in at the cursor, adding a space first when the character before the cursor is
     * not a space, then moves the cursor to just after the inserted text. For "select" with the
     * cursor at 6, inserting "*" gives "select *" with the cursor at 8; at position 0 no space is
     * added.
     */
    public final void insertAtCursor(String textInsert)
    {
        EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
        int cursorPos = edtQuery.getSelectionStart();
        String curEdtQuery = edtQuery.getText().toString();
        String beforeCursor = curEdtQuery.subSequence(0, cursorPos).toString();
        String afterCursor = new String("");
        // The part after the cursor stays empty when the cursor is at the end.
        if (cursorPos < edtQuery.length()) { afterCursor = curEdtQuery.subSequence(cursorPos, edtQuery.length()).toString(); }
        int beforeCursorLength = beforeCursor.length();
        if (beforeCursorLength > 0) { if (beforeCursor.charAt(beforeCursorLength - 1) != ' ') { beforeCursor = beforeCursor + " ";}}
        edtQuery.setText( beforeCursor + textInsert + afterCursor);
        edtQuery.setSelection(beforeCursor.length() + textInsert.length());
    }
    /**
     * True when the text is empty after removing spaces; only the space character is removed, so a
     * newline or a tab is not blank. The argument must not be null.
     */
    public final boolean isBlank(String str) { if (str.replace(" ", "").equals("")) { return true; } return false; }
    /**
     * Rebuilds savedQueries from sqls.json, taking the query field of each object in order. The
     * list is cleared first, so a missing, empty or malformed file leaves it empty and only logs
     * the parse error. Reading stops once the list holds 101 entries.
     */
    public final void loadSavedQueries()
    {
        savedQueries.clear();
        try
        {
            String path = getQueryDirectory() + "/sqls.json";
            String data = SqliteMasterHelper.readFileString(path);
            JSONArray jarray = new JSONArray(data);
            for (int i=0; i < jarray.length(); i++)
            {
                JSONObject jobject = jarray.getJSONObject(i);
                String query = jobject.getString("query");
                savedQueries.add(query);
                // The check follows the add, so the 101st entry is kept and then the loop ends.
                if (savedQueries.size() > 100) { break; }
            }
        }
        catch(Exception e){ Log.i("QueryMaker", String.valueOf(e.getLocalizedMessage())); }
        Logger.log("load sql statements, total size=" + savedQueries.size());
    }
    /**
     * With a bundle, reselects the saved index if it is still in range and restores the editor
     * text; without one, prefers a non-empty CURRENT_SQL extra with the cursor at its end, else
     * shows and loads the first saved statement.
     */
    public final void restoreQueryState(Bundle savedInstanceState)
    {
        EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
        if (savedInstanceState != null) {

            int prevQueryPos = savedInstanceState.getInt("CUR_QUERY_POS", -1);
            if (prevQueryPos != -1) {
                // The range check covers a list that holds fewer entries than when the state was
                // saved.
                if (savedQueries != null) { if (prevQueryPos < savedQueries.size()) { showSelectedQuery(prevQueryPos, savedQueries.get(prevQueryPos)); } } }

            // Key names match those written in onSaveInstanceState.
            String prebeforeCursor = savedInstanceState.getString("CUR_EDT_QUERY", "");
            edtQuery.setText( prebeforeCursor );
        }
        else {
            String curEdtQuery = getIntent().getStringExtra("CURRENT_SQL");
            if (curEdtQuery != null && !curEdtQuery.equals("")){ edtQuery.setText(curEdtQuery); edtQuery.setSelection(edtQuery.getText().toString().length()); }
            else if (savedQueries.size() > 0) { showSelectedQuery(0, savedQueries.get(0)); edtQuery.setText(savedQueries.get(0)); }
        }
    }
    /**
     * Resets the label text and sets its tag to -1, the value save and delete read as no
     * selection.
     */
    public final void showNoQuerySelected()
    {
        TextView txtQueryMakerSQLQuery = (TextView)QueryMaker.this.findViewById(R.id.txtQueryMakerDisplayQueries);
        txtQueryMakerSQLQuery.setText("-: no query selected");
        txtQueryMakerSQLQuery.setTag(-1);
    }
    /**
     * Writes a one-line preview and stores pos as the tag. Line breaks become spaces and the text
     * is cut to 20 characters; for index 0 and "select *\nfrom t1" the label reads "1: select *
     * from t1".
     */
    public final void showSelectedQuery(int pos, String query)
    {
        TextView txtQueryMakerSQLQuery = (TextView)QueryMaker.this.findViewById(R.id.txtQueryMakerDisplayQueries);
        String partialStmt = query.replace("\n", " ");
        partialStmt = partialStmt.replace("\r", " ");
        int strlen = partialStmt.length(); if (strlen > 20) { strlen = 20; }
        partialStmt = partialStmt.substring(0, strlen);
        txtQueryMakerSQLQuery.setText((pos + 1) + ": " + partialStmt);
        txtQueryMakerSQLQuery.setTag(pos);
    }
    /**
     * Lists every saved statement in a popup, each item's id being its list index, so the click
     * handler fetches the entry directly. The preview is the first 20 characters as stored,
     * without the line-break replacement done by showSelectedQuery.
     */
    public void showQueryPopUpMenu(View v)
    {
        if (savedQueries.size() == 0) {
            Toast.makeText(getApplicationContext(), "No saved query to select.", Toast.LENGTH_LONG).show();
            return;
        }
        PopupMenu popup = new PopupMenu(this, v);
        for (int i=0; i < savedQueries.size(); i++) {
            String query = savedQueries.get(i);
            int strlen = 20; if (query.length() <= 20) { strlen = query.length(); }
            String showQueryText = query.substring(0, strlen);
            popup.getMenu().add(Menu.FIRST, i, i, (i + 1) + ": " + showQueryText);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Choosing an item loads that statement into the editor with the cursor at its end
                // and makes it the selection.
                int selIndex = item.getItemId();
                EditText edtQuery = (EditText)findViewById(R.id.edtQMQueryDisplay);
                edtQuery.setText(savedQueries.get(selIndex));
                edtQuery.setSelection(edtQuery.getText().toString().length());
                showSelectedQuery(selIndex, savedQueries.get(selIndex));
                return true;
            }
        });
        popup.show();
    }
    /**
     * Overwrites sqls.json with a JSON array of objects holding a query field, skipping blank
     * entries and those starting with --. With nothing left, an empty file is written, which
     * loadSavedQueries then reads as an empty list. I/O errors are logged and rethrown as
     * RuntimeException, so callers catch Exception rather than JSONException.
     */
    public final void writeQueriesToFile(ArrayList<String> listqueries) throws JSONException
    {
        ArrayList<JSONObject> arraylist = new ArrayList<JSONObject>();
        for (String query: listqueries)
        {
            if (isBlank(query)) { continue; }
            if (query.startsWith("--")) { continue; }
            JSONObject jt = new JSONObject();
            jt.put("query", query);
            arraylist.add(jt);
        }

        String filename = getQueryDirectory() + "/sqls.json";

        String data = "";
        if (arraylist.size() > 0) {
            JSONArray jarray = new JSONArray(arraylist);
            data = jarray.toString();
        }
        try
        {
            // false opens the file for replacement, not appending.
            FileOutputStream fileOutputStream = new FileOutputStream(filename, false);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fileOutputStream);
            myOutWriter.write(data);
            myOutWriter.close();
        }
        catch (Exception e){ Log.i("QueryMaker", String.valueOf(e.getLocalizedMessage())); throw new RuntimeException(e); }
    }

    /**
     * Runs when the task completes; clears queryTask and the progress bar first so a new run can
     * start. An error goes to a dialog. A positive row count opens SelectDisplay under request
     * code 1 and keeps the cursor in resultCursor. Otherwise a toast shows the count.
     */
    @Override
    public final void onQueryExecuted(Cursor result, String query, int rowcount, Exception ex)
    {
        queryTask = null;
        progressBar.setVisibility(View.GONE);
        if (ex != null) { SqliteMasterHelper.showAlertDialog("Error running query", SqliteMasterHelper.buildErrorMessage(ex.getLocalizedMessage()), this, false); return;}

        if (rowcount > 0) {
            Intent intent = new Intent(this, SelectDisplay.class);
            intent.putExtra("DBPATH", dbPath);
            intent.putExtra("query", query);
            intent.putExtra("row_count", rowcount);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            resultCursor = result;
        }
        else {
            String strippedQuery = query.trim().toLowerCase();
            String prompt = "Query executed, Row count in result = " + rowcount + ".";
            Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_LONG).show();
            // Unless the trimmed, lower-cased query starts with select, the screen finishes with
            // RESULT_OK: for "update t1 set c1=1" the count is 0 and the screen closes, while for
            // "SELECT * FROM empty" it stays open.
            if (strippedQuery.indexOf("select") != 0) { setResult(Activity.RESULT_OK); finish(); }
        }
    }
}
