/*
 * Shows one table row, received through the launching intent's extras, as an editable list and
 * lets the user delete it, update it or insert a copy of it, each after a confirmation dialog.
 * onCreate opens the shared database, builds originalRows from the intent data with loadRows and
 * hands the row list, rebuilt from saved state when present, to RowInsertAdapter, whose
 * editableRows holds the edits. On confirmation the dialog handler compares editableRows with
 * originalRows column by column and fills ContentValues with the values to write. It finds the
 * target row with a WHERE clause that buildWhereClause derives from originalRows, limited to the
 * primary key columns when any are given. Blob values picked from files come back through
 * onActivityResult and go to the adapter position stored by onPositionSelected. Success shows a
 * check mark and finishes with RESULT_OK after a short delay; failures open an error card instead.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.adapters.InfoOkDialog;
import app.filebrowser.DatabaseManager;
import app.filebrowser.FileSnapshot;
import app.filebrowser.MainActivity;
import app.filebrowser.SqliteMasterHelper;
import app.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements the adapter's PositionListener so that a row in the list can ask this activity to
 * open a file picker for its position.
 */
public class RowDisplayForUpdate extends AppCompatActivity
        implements RowInsertAdapter.PositionListener {

    /**
     * Owns editableRows, the list the user edits; the update, insert and state saving paths all
     * read from it by column index.
     */
    public RowInsertAdapter adapter;
    public RecyclerView recyclerView = null;
    /**
     * One string per column, in the same order as columnNames and columnTypes; for blob columns
     * the string is handed to SqliteMasterHelper.readFileBytes instead of being shown, and an
     * empty string means no bytes.
     */
    public ArrayList<String> rowValues;
    public ArrayList<String> columnNames;
    /**
     * Cursor.FIELD_TYPE_* value for each column; it decides how each value is loaded, compared,
     * written and matched in the WHERE clause.
     */
    public ArrayList<Integer> columnTypes;
    /**
     * A 1 at an index marks a column that was null when read; loadRows combines it with
     * isEmptyValue to set the modified flag. The empty list is replaced in onCreate by the intent
     * extra.
     */
    public ArrayList<Integer> columnNulls = new ArrayList<>();
    /**
     * When non-empty, buildWhereClause matches the row only on these columns; when empty, on every
     * column.
     */
    public ArrayList<String> primaryKeyColumns;
    public ArrayList<HashMap<String, String>> tableSchema = null;
    public String tableName = null;
    /**
     * Built from the intent values only, never from saved state, so it keeps the row as stored; it
     * is the baseline for change detection and the source of every WHERE value.
     */
    public ArrayList<FileSnapshot> originalRows = new ArrayList<>();
    public DatabaseManager database = null;

    /**
     * Last clause built for delete or update; an empty string signals that no condition could be
     * built.
     */
    public String whereClause = new String("");
    /**
     * Adapter position waiting for a picked file; -1 until onPositionSelected sets it, read back
     * in onActivityResult.
     */
    public int pickerRequestIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the inflated layout uses the chosen theme.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_row_modify);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0.0f);
        actionBar.setCustomView((ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_rowdisplayforupdate, null));

        // Looked up only after setCustomView, which puts the title views into the window's view
        // tree.
        TextView actionbarTitle = (TextView) findViewById(R.id.rowdisplayforupdate_title_text);
        TextView actionbarSubtitle = (TextView) findViewById(R.id.rowdisplayforupdate_subtitle_text);

        String dbPath = getIntent().getStringExtra("DBPATH");
        database = MainActivity.openSharedDatabase(this, dbPath);
        // On a null database the activity closes before any other field is set, so the rest of
        // onCreate and the handlers can use database without a check.
        if (database == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        tableName = getIntent().getStringExtra("CURRENT_TBLNAME");

        recyclerView = (RecyclerView) findViewById(R.id.rclViewRowForInsert);
        // The schema is fetched by table name and only passed on to the adapter.
        tableSchema = database.tryGetTableInfo(tableName);
        rowValues = getIntent().getStringArrayListExtra("CURRENT_ROWDATA");
        columnNames = getIntent().getStringArrayListExtra("CURRENT_COLNAMES");
        columnTypes = getIntent().getIntegerArrayListExtra("CURRENT_ROWTYPES");
        primaryKeyColumns = getIntent().getStringArrayListExtra("CURRENT_PK");
        columnNulls = getIntent().getIntegerArrayListExtra("CURRENT_ROWNULLS");
        ArrayList<FileSnapshot> newRowValues = new ArrayList<>();
        // originalRows always comes from the intent values. When the activity is recreated, a
        // second list is built in which non-blob columns take the text saved by
        // onSaveInstanceState, so edits survive recreation while the comparison baseline stays the
        // stored row.
        ArrayList<FileSnapshot> rows = loadRows(null);
        originalRows = rows;
        if (savedInstanceState != null) {
            rows = loadRows(savedInstanceState);
        }
        newRowValues = rows;

        boolean isContainsBytes = false;
        // Stops at the first blob column; one is enough to lock orientation.
        for (Integer coltype : columnTypes) {
            if (coltype == Cursor.FIELD_TYPE_BLOB) {
                isContainsBytes = true;
                break;
            }
        }

        // onSaveInstanceState stores no blob bytes and loadRows rebuilds blob columns from the
        // intent, so a recreate would drop any blob picked from a file; locking orientation avoids
        // that recreate on rotation.
        if (isContainsBytes) {
            //lock the current orientation when the row has blob columns
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        // 3 and 2 open the row for display, any other value, 0 by default, for update; the adapter
        // receives the same value.
        int displayType = getIntent().getIntExtra("CURRENT_DISPLAY_TYPE", 0);
        adapter = new RowInsertAdapter(this, this, newRowValues, columnNames, columnTypes, tableSchema, displayType, tableName, database);
        // Orientation 1 is vertical, and the list is not reversed.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Each card passes its action string to showActionDialog, which checks "Delete" and
        // "Update" by exact text and treats any other string as copy and insert.
        CardView cardRowDeleteForUpdate = (CardView) findViewById(R.id.cardRowDeleteForUpdate);
        cardRowDeleteForUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog("Delete");
            }
        });

        CardView cardRowUpdate = (CardView) findViewById(R.id.cardRowUpdate);
        cardRowUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog("Update");
            }
        });

        CardView cardRowClone = (CardView) findViewById(R.id.cardRowClone);
        cardRowClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog("Copy + Insert New");
            }
        });

        // Display type 3 shows the three action cards only when the view buttons setting is on;
        // type 2 always hides them; any other type keeps them and shows the table name as
        // subtitle.
        if (displayType == 3) {
            Boolean isUpdateDeleteVisible = SqliteMasterHelper.isViewButtonsEnabled(this);
            cardRowDeleteForUpdate.setVisibility(isUpdateDeleteVisible ? View.VISIBLE : View.GONE);
            cardRowUpdate.setVisibility(isUpdateDeleteVisible ? View.VISIBLE : View.GONE);
            cardRowClone.setVisibility(isUpdateDeleteVisible ? View.VISIBLE : View.GONE);
            actionbarTitle.setText("DISPLAY ROW");
            actionbarSubtitle.setText("select");
        } else if (displayType == 2) {
            cardRowDeleteForUpdate.setVisibility(View.GONE);
            cardRowUpdate.setVisibility(View.GONE);
            cardRowClone.setVisibility(View.GONE);
            actionbarTitle.setText("DISPLAY ROW");
            actionbarSubtitle.setText("select");
        } else {
            actionbarTitle.setText("UPDATE ROW");
            actionbarSubtitle.setText(tableName);
        }

        final AdView adView = (AdView) findViewById(R.id.adViewSqliteUpdateRow);
        int noOfColumns = columnNames.size();
        // The ad view is only touched in this branch; otherwise it keeps the visibility the layout
        // gives it.
        if (noOfColumns < 5) {
            //if table contains less than 5 columns, show ad at this screen
            if (SqliteMasterHelper.isFreeVersion(getApplicationContext())) {
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Builds the confirmation dialog for the given action and runs that action's SQL when the
     * dialog reports its OK option. Titles, message and OK label are chosen per action; "Delete"
     * and "Update" are matched exactly, anything else inserts a copy.
     */
    public void showActionDialog(final String action) {
        InfoOkDialog infodialog = new InfoOkDialog();
        Context context = getApplicationContext();
        final Bundle data = new Bundle();
        String title, msg, btnText;
        if (action.equals("Delete")) {
            title = context.getString(R.string.title_activity_row_delete);
            msg = context.getString(R.string.confirm_activity_row_delete);
            btnText = context.getString(R.string.sqlite_delete);
        } else if (action.equals("Update")) {
            title = context.getString(R.string.title_activity_row_update);
            msg = context.getString(R.string.confirm_activity_row_update);
            btnText = context.getString(R.string.sqlite_update);
        } else {
            title = context.getString(R.string.title_activity_row_clone);
            msg = context.getString(R.string.confirm_activity_row_clone);
            btnText = context.getString(R.string.sqlite_clone);
        }
        // Arguments for InfoOkDialog: title, message, a visible cancel button labelled with the
        // "no" string, and an OK button labelled per action.
        data.putString("strKeyInfoTitle", title);
        data.putString("strKeyInfoMsg", msg);
        data.putBoolean("srcKeyIScancelVisible", true);
        data.putString("srcKeyCanelLabel", context.getString(R.string.no));
        data.putString("srcKeyOkLabel", btnText);

        infodialog.setArguments(data);
        // Registered on each showing with this activity as lifecycle owner; registering again
        // under the same request key replaces the earlier listener, so only the latest action
        // runs.
        getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), this,
                (requestKey, dialogResult) -> {
                    String strClient = dialogResult.getString("strSkyObjOp", "");
                    // Only the OK option acts; any other result, including the "" default, leaves
                    // the row alone.
                    if (strClient.equals("OPTION_SHOW_INFO_OK")) {
                        // loadRows stops early on an error and can return fewer snapshots than
                        // columns; the index-based loops below would then run past the list, so
                        // the action is refused instead.
                        if (originalRows.size() < columnNames.size()) {
                            showError("The row could not be loaded completely, so this action is not possible.");
                            return;
                        }
                        if (action.equals("Delete")) {
                            // Inner single quotes are doubled, so a table named O'Hara becomes
                            // 'O''Hara'.
                            String sqlString = "delete from '" + tableName.replace("'", "''") + "'";
                            // Conditions come from originalRows, not the edited list, so they
                            // match the row as it is stored.
                            whereClause = buildWhereClause(primaryKeyColumns);
                            if (whereClause.equals("")) {
                                showError("Could not build where clause, table may have blob (size > 50kb) and no primary key...");
                                return;
                            }
                            sqlString += " where " + whereClause;
                            // Stays empty unless execSQL throws; an empty message means the
                            // statement ran.
                            String errorMsg = new String("");
                            try {
                                database.database.execSQL(sqlString);
                            } catch (SQLException e) {
                                errorMsg = e.getMessage();
                            }
                            if (errorMsg.equals("")) {
                                finishWithSuccess();
                            } else {
                                showError("Could not delete the row! Error from sqlite = " + errorMsg);
                            }
                        } else if (action.equals("Update")) {
                            Context appcontext = getApplicationContext();
                            ArrayList<FileSnapshot> rows = adapter.editableRows;
                            // Safe to index both lists up to this count only because the size
                            // check above passed for originalRows and the adapter list has the
                            // same column layout.
                            int totalCols = originalRows.size();
                            ContentValues values = new ContentValues();
                            whereClause = buildWhereClause(primaryKeyColumns);
                            if (whereClause.equals("")) {
                                Toast.makeText(appcontext, "Could not build where clause, table may have blob (size > 50kb) and no primary key...", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A column counts as unchanged only when the null flag, the text and
                            // the bytes all match, each compared with null handled on both sides.
                            // Example: before and now both "5", no bytes, not null, so the column
                            // is skipped.
                            boolean isEqual = false;
                            String columnValues = new String("");
                            for (int i = 0; i < totalCols; ++i) {
                                FileSnapshot FileSnapshotBefore = originalRows.get(i);
                                FileSnapshot FileSnapshotNow = rows.get(i);
                                isEqual = false;
                                // modified carries the null flag here; a column that turned null
                                // or stopped being null is always treated as changed.
                                if (FileSnapshotNow.modified == FileSnapshotBefore.modified) {
                                    if (FileSnapshotNow.name == null) {
                                        if (FileSnapshotBefore.name == null) {
                                            isEqual = true;
                                        } else {
                                            isEqual = false;
                                        }
                                    } else {
                                        if (FileSnapshotBefore.name == null) {
                                            isEqual = false;
                                        } else {
                                            if (FileSnapshotNow.name.equals(FileSnapshotBefore.name)) {
                                                isEqual = true;
                                            } else {
                                                isEqual = false;
                                            }
                                        }
                                    }
                                    if (isEqual) {
                                        if (FileSnapshotNow.content == null) {
                                            if (FileSnapshotBefore.content == null) {
                                                isEqual = true;
                                            } else {
                                                isEqual = false;
                                            }
                                        } else {
                                            if (FileSnapshotBefore.content == null) {
                                                isEqual = false;
                                            } else {
                                                if (Arrays.equals(FileSnapshotNow.content, FileSnapshotBefore.content)) {
                                                    isEqual = true;
                                                } else {
                                                    isEqual = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Column names are double-quoted with inner double quotes doubled,
                                // so my"col becomes "my""col".
                                if (isEqual == false) {
                                    String columnName = "\"" + FileSnapshotNow.hash.replace("\"", "\"\"") + "\"";
                                    // A null flag writes NULL whatever the column type.
                                    if (FileSnapshotNow.modified) {
                                        values.putNull(columnName);
                                    } else {
                                        // Text is written as given, an empty string included, and
                                        // also added to columnValues for the log.
                                        if (FileSnapshotNow.size == Cursor.FIELD_TYPE_STRING) {
                                            values.put(columnName, FileSnapshotNow.name);
                                            columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_INTEGER) {
                                            // A column that was null and is still empty adds
                                            // nothing; otherwise empty, null or "null" text writes
                                            // NULL and any other text is bound as a string.
                                            if (FileSnapshotBefore.modified == true && FileSnapshotNow.name.equals("")) {
                                                //previously null and still empty, nothing to change
                                            } else {
                                                if (FileSnapshotNow.name == null || FileSnapshotNow.name.equals("") || FileSnapshotNow.name.equals("null")) {
                                                    values.putNull(columnName);
                                                } else {
                                                    values.put(columnName, FileSnapshotNow.name);
                                                    columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                                }
                                            }
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_FLOAT) {
                                            // Same rule as integers, but here only the empty
                                            // string is written as NULL.
                                            if (FileSnapshotBefore.modified == true && FileSnapshotNow.name.equals("")) {
                                            } else {
                                                if (FileSnapshotNow.name.equals("")) {
                                                    values.putNull(columnName);
                                                } else {
                                                    values.put(columnName, FileSnapshotNow.name);
                                                    columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                                }
                                            }
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_NULL) {
                                            // A column of null type that differs from the baseline
                                            // is always written as NULL.
                                            values.putNull(columnName);
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_BLOB) {
                                            // A blob that was null and still has no bytes adds
                                            // nothing; otherwise the new bytes are written, or
                                            // NULL when they were removed.
                                            if (FileSnapshotBefore.modified == true && FileSnapshotNow.content == null) {
                                            } else {
                                                if (FileSnapshotNow.content == null) {
                                                    values.putNull(columnName);
                                                } else {
                                                    //all good. there is new data that we will now update into table
                                                    values.put(columnName, FileSnapshotNow.content);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Empty when no column changed or every change fell into a skip case,
                            // so no statement is sent.
                            if (values.size() == 0) {
                                Toast.makeText(appcontext, "Data has not changed. Update is not required.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            int res = -1;
                            try {
                                // update returns the number of affected rows. Only a result above 0
                                // counts as success, since 0 means no row matched the WHERE clause;
                                // a view changed by an INSTEAD OF trigger reports 0.
                                res = database.database.update("'" + tableName.replace("'", "''") + "'", values, whereClause, null);
                            } catch (Exception e) {
                                db.Logger.write("Error details in update: table=" + tableName + " columns values= " + columnValues + " error: " + e.getLocalizedMessage());
                                showError("Error in updating the Row. Error: " + e.getLocalizedMessage());
                                return;
                            }
                            // A count above 0 means a row matched; display type 3 is accepted even
                            // with 0. Any other result is shown and logged with the text values
                            // that were set.
                            if (res > 0 || getIntent().getIntExtra("CURRENT_DISPLAY_TYPE", 0) == 3) {
                                finishWithSuccess();
                            } else {
                                db.Logger.write("Error details in update: table=" + tableName + " columns values= " + columnValues + " error: " + res);
                                showError("Could not update the row!, Error: " + res);
                            }
                        } else {
                            //insert new row
                            int totalCols = originalRows.size();

                            // Every column from the edited list takes part, whether or not it
                            // changed, except the one skip case below.
                            ArrayList<FileSnapshot> rows = adapter.editableRows;
                            ContentValues values = new ContentValues();
                            long res = -1;
                            String columnValues = new String("");
                            for (int i = 0; i < totalCols; ++i) {
                                FileSnapshot FileSnapshotNow = rows.get(i);
                                String columnName = "\"" + FileSnapshotNow.hash.replace("\"", "\"\"") + "\"";
                                // A null flag inserts an explicit NULL.
                                if (FileSnapshotNow.modified) {
                                    values.putNull(columnName);
                                } else {
                                    // A snapshot with compressed set whose label equals its text
                                    // is left out of the insert, so SQLite fills that column as it
                                    // would any omitted one.
                                    if (FileSnapshotNow.compressed && FileSnapshotNow.label.equals(FileSnapshotNow.name)) {
                                        //do not add
                                    } else {
                                        if (FileSnapshotNow.size == Cursor.FIELD_TYPE_STRING) {
                                            values.put(columnName, FileSnapshotNow.name);
                                            columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_INTEGER) {
                                            // Empty, null or "null" text inserts NULL for integer
                                            // and float columns alike; other text is bound as a
                                            // string.
                                            if (FileSnapshotNow.name == null || FileSnapshotNow.name.equals("") || FileSnapshotNow.name.equals("null")) {
                                                values.putNull(columnName);
                                            } else {
                                                values.put(columnName, FileSnapshotNow.name);
                                                columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                            }
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_FLOAT) {
                                            if (FileSnapshotNow.name == null || FileSnapshotNow.name.equals("") || FileSnapshotNow.name.equals("null")) {
                                                values.putNull(columnName);
                                            } else {
                                                values.put(columnName, FileSnapshotNow.name);
                                                columnValues += columnName + "=" + FileSnapshotNow.name + " ";
                                            }
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_NULL) {
                                            values.putNull(columnName);
                                        } else if (FileSnapshotNow.size == Cursor.FIELD_TYPE_BLOB) {
                                            if (FileSnapshotNow.content == null) {
                                                values.putNull(columnName);
                                            } else {
                                                values.put(columnName, FileSnapshotNow.content);
                                            }
                                        }
                                    }
                                }
                            }

                            try {
                                // A result of -1 counts as failure, any other value as success;
                                // thrown exceptions are shown and logged separately below.
                                res = database.insertRow("'" + tableName.replace("'", "''") + "'", values);
                                if (res != -1) {
                                    finishWithSuccess();
                                } else {
                                    showError("Could not add the row! Error: " + res);
                                    // Only text values reach the log line; blob bytes are never
                                    // added to columnValues.
                                    db.Logger.write("Error details in insert: table=" + tableName + " columns values= " + columnValues + " error: " + res);
                                }
                            } catch (Exception e) {
                                showError("Could not add the row! Error: " + e.getLocalizedMessage());
                                db.Logger.write("Error details in insert: table=" + tableName + " columns values= " + columnValues + " error: " + e.getLocalizedMessage());
                            }
                        }//insert new
                    }//click ok
                });

        // The tag ends with the current time cast to int, which keeps only the low 32 bits of the
        // millisecond count and can be negative.
        infodialog.show(getSupportFragmentManager(), "dlg_info_media_" + (int) System.currentTimeMillis());
    }

    /**
     * Joins one condition per column with " and ", taking values from originalRows. With a
     * non-empty key list only columns named in it take part, in table order; columns id, name, age
     * with key [id] and id "7" give "id"='7'. With an empty list every column is used. An empty
     * result means nothing matched, for example no key name equals a column name.
     */
    public String buildWhereClause(ArrayList<String> arrLimitToColumns) {
        String clause = new String("");
        int totalCols = columnNames.size();
        int wherecolumns = arrLimitToColumns.size();
        FileSnapshot snapshotNow;
        if (wherecolumns > 0) {
            for (int coli = 0; coli < totalCols; coli++) {
                String colname = columnNames.get(coli);
                // A name listed twice in the key list adds the same condition twice, which does
                // not change which rows match.
                for (int j = 0; j < arrLimitToColumns.size(); ++j) {
                    if (arrLimitToColumns.get(j).equals(colname)) {
                        snapshotNow = originalRows.get(coli);
                        String val = buildCondition(colname, columnTypes.get(coli), snapshotNow.name, snapshotNow.content, snapshotNow.modified);
                        if (!clause.isEmpty()) {
                            clause += " and ";
                        }
                        clause += val;
                    }
                }
            }
            return clause;
        }

        // No key columns: every column is compared, so the statement hits all rows holding
        // identical values.
        for (int coli = 0; coli < totalCols; coli++) {
            String colname = columnNames.get(coli);
            snapshotNow = originalRows.get(coli);
            String val = buildCondition(colname, columnTypes.get(coli), snapshotNow.name, snapshotNow.content, snapshotNow.modified);
            if (!clause.isEmpty()) {
                clause += " and ";
            }
            clause += val;
        }
        return clause;
    }

    /**
     * Returns one condition for a column: the double-quoted name, then "is null" when the null
     * flag is set, otherwise a comparison by type. Text, integer and float compare against a
     * quoted literal with single quotes doubled, so age 30 gives "age"='30'; an empty integer or
     * float value gives an is null test; blobs compare against an x'...' literal holding the hex
     * text of the bytes, or is null without bytes.
     */
    public String buildCondition(String columnname, int columntype, String content, byte[] rawbytes, boolean isAs_modified_is_null) {
        String ret = new String("");
        String columnName = "\"" + columnname.replace("\"", "\"\"") + "\"";
        ret += columnName;
        if (isAs_modified_is_null) {
            ret += " is null";
        } else {
            if (columntype == Cursor.FIELD_TYPE_STRING || columntype == Cursor.FIELD_TYPE_INTEGER || columntype == Cursor.FIELD_TYPE_FLOAT) {
                if (columntype == Cursor.FIELD_TYPE_STRING) {
                    ret += "='" + content.replace("'", "''") + "'";
                } else {
                    if (content.equals("")) {
                        ret += "is null";
                    } else {
                        ret += "=" + "'" + content.replace("'", "''") + "'";
                    }
                }
            } else if (columntype == Cursor.FIELD_TYPE_NULL) {
                ret += " is null";
            } else if (columntype == Cursor.FIELD_TYPE_BLOB) {
                if (rawbytes == null) {
                    ret += " is null";
                } else {
                    String strHex = SqliteMasterHelper.bytesToHex(rawbytes, rawbytes.length);
                    strHex = "x'" + strHex + "'";
                    ret += "=" + strHex;
                }
            }
        }
        return ret;
    }

    public void showError(String msg) {
        // The card and its listeners are set again on each call, so the email button always sends
        // the latest message.
        CardView cardError = (CardView) findViewById(R.id.cardError);
        cardError.setVisibility(View.VISIBLE);
        TextView tsError = (TextView) findViewById(R.id.tsError);
        tsError.setText(msg);

        CardView cardHideError = (CardView) findViewById(R.id.cardHideError);
        cardHideError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardView cardError = (CardView) findViewById(R.id.cardError);
                cardError.setVisibility(View.GONE);
            }
        });

        CardView cardEmailError = (CardView) findViewById(R.id.cardEmailError);
        cardEmailError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SqliteMasterHelper.sendLogEmail(msg, RowDisplayForUpdate.this);
            }
        });
    }

    /**
     * Builds one snapshot per column: hash gets the column name, size the type. Blob columns load
     * bytes from the value string, or none when it is empty; other columns take the value as text,
     * replaced by the saved text for that column name when a bundle is given. On any error it
     * shows the message and returns the snapshots built so far, which showActionDialog detects by
     * size.
     */
    public ArrayList<FileSnapshot> loadRows(Bundle savedInstanceState) {
        ArrayList<FileSnapshot> newRow = new ArrayList<>();
        String value;
        try {
            // Bound by columnTypes; rowValues, columnNames and columnNulls are read at the same
            // index, and a shorter list throws, ending the loop through the catch below.
            for (int i = 0; i < columnTypes.size(); ++i) {
                value = rowValues.get(i);
                FileSnapshot FileSnapshot = new FileSnapshot();
                FileSnapshot.hash = columnNames.get(i);
                FileSnapshot.size = columnTypes.get(i);
                if (FileSnapshot.size == Cursor.FIELD_TYPE_BLOB) {
                    if (!value.equals("")) {
                        byte[] bytes = SqliteMasterHelper.readFileBytes(value);
                        FileSnapshot.content = bytes;
                    } else {
                        FileSnapshot.content = null;
                    }
                } else {
                    FileSnapshot.name = value;
                    String columnName = FileSnapshot.hash;
                    if (savedInstanceState != null) {
                        value = savedInstanceState.getString(columnName, value);
                    }
                    FileSnapshot.name = value;
                }
                // Example: an integer column with value "" and null flag 1 becomes null, while ""
                // with flag 0 stays an empty value. Text columns are never flagged here, since
                // isEmptyValue returns false for them.
                if (columnNulls.get(i) == 1 && isEmptyValue(FileSnapshot)) {
                    //it is null after reading from database
                    FileSnapshot.modified = true;
                } else {
                    FileSnapshot.modified = false;
                }
                newRow.add(FileSnapshot);
            }
        } catch (OutOfMemoryError ex) {
            String msg = "Not enough memory. Error-" + ex.getLocalizedMessage();
            showError(msg);
        } catch (Exception ex) {
            String msg = "An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it ASAP, error-" + ex.getLocalizedMessage();
            showError(msg);
        }
        return newRow;
    }

    /**
     * True for integer and float values that are null, "" or "null", for any column of null type,
     * and for blobs without bytes; text and other types are never empty.
     */
    public boolean isEmptyValue(FileSnapshot header) {
        if (header.size == Cursor.FIELD_TYPE_INTEGER) {
            if (header.name == null || header.name.equals("") || header.name.equals("null")) {
                return true;
            }
        } else if (header.size == Cursor.FIELD_TYPE_FLOAT) {
            if (header.name == null || header.name.equals("") || header.name.equals("null")) {
                return true;
            }
        } else if (header.size == Cursor.FIELD_TYPE_NULL) {
            return true;
        } else if (header.size == Cursor.FIELD_TYPE_BLOB) {
            if (header.content == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves each column's current text under its column name for loadRows to read back. Blob
        // and null-flagged columns are saved as "", and loadRows re-derives the null flag from
        // columnNulls, so a null integer comes back null. Any exception, such as adapter still
        // being null after onCreate ended early, is ignored and only the superclass state remains.
        try {
            int totalCols = originalRows.size();
            ArrayList<FileSnapshot> rows = adapter.editableRows;
            for (int coli = 0; coli < totalCols; coli++) {
                FileSnapshot snapshot = rows.get(coli);
                String columnName = snapshot.hash;
                String columnData;
                if (snapshot.size == Cursor.FIELD_TYPE_BLOB || snapshot.modified) {
                    columnData = "";
                    savedInstanceState.putString(columnName, columnData);
                } else {
                    columnData = snapshot.name;
                    if (columnData != null) {
                        savedInstanceState.putString(columnName, columnData);
                    } else {
                        savedInstanceState.putString(columnName, "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one onPositionSelected uses; a cancelled pick changes nothing.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filepath = data.getStringExtra("path");
                    byte[] blobData = SqliteMasterHelper.readFileBytes(filepath);
                    // The bytes go into the adapter at the position stored before the picker
                    // opened, and only that item is redrawn.
                    adapter.setBlobValue(pickerRequestIndex, blobData);
                    adapter.notifyItemChanged(pickerRequestIndex);
                } catch (OutOfMemoryError ex) {
                    String msg = "Loading blob data from file failed. Not enough memory. Error-" + ex.getLocalizedMessage();
                    showError(msg);
                } catch (Exception e) {
                    String msg = "An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it, error-" + e.getLocalizedMessage();
                    showError(msg);
                }
            }
        }
    }

    @Override
    public void onPositionSelected(int position) {
        pickerRequestIndex = position;
        Intent intent;
        ArrayList<String> dflt = new ArrayList<>();
        dflt.add("*.*");
        intent = new Intent(this, DisplayFileExplorer.class);
        intent.putStringArrayListExtra("filetypes", dflt);
        intent.putExtra("message", "[ Select file ]");
        intent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(intent, 2);
    }

    /**
     * Shows the checked mark and, after 800 ms so it can be seen, hides the soft keyboard if a
     * view has focus, sets RESULT_OK and closes with the slide animation.
     */
    public void finishWithSuccess() {
        SolveVel cb = (SolveVel) findViewById(R.id.checkRowDeleteUpdate);
        cb.setVisibility(View.VISIBLE);
        cb.setChecked(true);

        int milliseconds_after_which_activity_will_end = 800;
        cb.postDelayed(new Runnable() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // check if no view has focus and close keyboard if open:
                View view = getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
            }

        }, milliseconds_after_which_activity_will_end);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed so it closes with the same animation; the
        // event still reaches the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
}
