/*
 * Shows the tables, views and other objects of one SQLite database and opens editing screens for
 * them. onCreate opens the shared database named by the DBPATH extra and styles the header cards.
 * Each onResume starts a TableListTask on the thread pool with this activity as its listener and
 * shows a progress bar. Choosing an entry's "more" button fills the schema card and opens a popup
 * whose actions build SQL text and send it to QueryMaker, or open the CSV export and import
 * screens. The selected name and first visible row are saved across recreation, and going back
 * closes the static pending session and cancels the load.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.DatabaseManager;
import app.filebrowser.MainActivity;
import app.filebrowser.SqliteMasterHelper;
import app.model.ExternalFileItem;
import app.model.FileItem;
import app.util.ThemeHelper;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class DataBaseDisplay extends androidx.appcompat.app.AppCompatActivity
        implements TableListTask.TableListListener, DatabaseListAdapter.DatabaseMoreListener {

    /**
     * Scroll position used when no saved state exists.
     */
    public final static int DEFAULT_POS = 0;
    public androidx.appcompat.app.ActionBar actionBar;
    /**
     * Name of the selected entry, restored from saved state in onCreate and refreshed in
     * onSaveInstanceState.
     */
    public String savedSelection = "";
    public int savedScrollPosition = DEFAULT_POS;
    public String dbPath = "";
    /**
     * Shared database handle from MainActivity.openSharedDatabase; it is replaced when cloning
     * table data.
     */
    public DatabaseManager database = null;
    public TextView schemaNameView;
    public String selectedTable = null;
    public DatabaseListAdapter tableAdapter = null;
    public RecyclerView tableRecycler = null;

    public ProgressBar progressBar = null;

    /**
     * Load started in onResume and cancelled in onBackPressed; each resume replaces the reference
     * with a new task.
     */
    public TableListTask loadTask = null;


    public ArrayList<HashMap<String, String>> tableRows = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    public final void showSchema(String tbl, String type, int pos) {
        // The schema text comes from the database for this type and name, while the name goes to
        // the schema card header.
        final String sql = database.getSchemaSql(type, tbl);
        schemaNameView.setText(tbl);
        TextView tsScm = findViewById(R.id.tsSchema);
        final Integer oldPos = (Integer) tsScm.getTag();
        // The schema view's tag records the position of the entry whose SQL it currently shows.
        tsScm.setTag(pos);
        tsScm.setText(sql);
    }


    public final void openQueryMaker(String sql) {
        // Without a loaded adapter there is no table list to pass, so nothing opens.
        if (tableAdapter == null) return;
        Intent queryMaker = new Intent(this, QueryMaker.class);
        ArrayList<String> items = new ArrayList<>();
        if (tableAdapter.size() > 0) {
            for (int i = 0, intSize = tableAdapter.size(); i < intSize; i++) {
                String tName = tableAdapter.getTableName(i);
                String tType = tableAdapter.getTableType(i);
                // Only tables and views go into TBL_LIST; triggers and indexes are left out.
                if (tType.equals("table") || tType.equals("view"))
                    items.add(tName);
            }
        }
        queryMaker.putExtra("DBPATH", dbPath);
        queryMaker.putStringArrayListExtra("TBL_LIST", items);
        queryMaker.putExtra("CURRENT_SQL", sql);
        // Request code 1 is not handled in onActivityResult, so whatever QueryMaker returns is
        // ignored here.
        startActivityForResult(queryMaker, 1);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with RESULT_OK and a non-empty "SQL" extra reopens QueryMaker with
        // that SQL; results for codes 0, 1 and 3 are ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle _bundle = data.getExtras();
                String sql = _bundle.getString("SQL", "");
                if (sql.equals("")) return;
                openQueryMaker(sql);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        //clean up the shared database session
        if (SuperExploperActivity.pendingSession != null) {
            // The static session is closed and cleared before leaving, so the next screen that
            // reads it finds null.
            SuperExploperActivity.pendingSession.close2();
            SuperExploperActivity.pendingSession = null;
        }

        // progressBar is assigned in onResume, which runs before the user can press back.
        progressBar.setVisibility(View.GONE);

        if (loadTask != null && (!loadTask.isCancelled())) {
            // cancel(true) may interrupt the worker thread; clearing the field stops a second
            // cancel attempt.
            loadTask.cancel(true);
            loadTask = null;
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_dbdisplay);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0f);
        // Inflated with a null parent because the action bar becomes its parent through
        // setCustomView.
        ViewGroup _viewgroup = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_dbdisplay, null);
        actionBar.setCustomView(_viewgroup);

        if (savedInstanceState != null) {
            // The keys must match those written in onSaveInstanceState.
            savedSelection = savedInstanceState.getString("DBDISPLAY_CURRENT_SEL", "");
            savedScrollPosition = savedInstanceState.getInt("DBDISPLAY_CURRENT_LAST_POS", DEFAULT_POS);
        }

        dbPath = getIntent().getStringExtra("DBPATH");
        database = MainActivity.openSharedDatabase(this, dbPath);

        // Without a database there is nothing to list, so the activity finishes early and the
        // header views are not styled.
        if (database == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        this.schemaNameView = this.findViewById(R.id.cardSchemaName);
        // Both header backgrounds must be GradientDrawable shapes for these casts; fill and
        // 2‑pixel stroke take the theme's button colour.
        int tintColor = (SqliteMasterHelper.resolveThemeValue(getTheme(), R.attr.customButtonColor));
        ((GradientDrawable) this.findViewById(R.id.cardTablesHeader).getBackground()).setColor(tintColor);
        ((GradientDrawable) this.findViewById(R.id.cardTablesHeader).getBackground()).setStroke(2, tintColor);

        ((GradientDrawable) this.findViewById(R.id.cardSchemaHeader).getBackground()).setColor(tintColor);
        ((GradientDrawable) this.findViewById(R.id.cardSchemaHeader).getBackground()).setStroke(2, tintColor);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no options items appear; only the home
        // button is handled below.
        return true;

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow runs the same cleanup as the back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onResume() {
        super.onResume();
        Log.i("DataBaseDisplay", "reload");

        try {

            // The task's parameter is an array holding one ExternalFileItem built with null.
            ArrayList<FileItem> fileItems = new ArrayList<>();
            fileItems.add(new ExternalFileItem(null));

            loadTask = new TableListTask();
            loadTask.listener = this;
            loadTask.database = database;
            // Runs on the shared thread pool, so loads from repeated resumes can overlap.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileItems.toArray(new FileItem[fileItems.size()]));
            // The bar is looked up here, which is also the first point where onBackPressed can use
            // it.
            this.progressBar = (ProgressBar) this.findViewById(R.id.db_progressFilesQueryExecBusy);
            this.progressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Any exception while starting the load is shown in a dialog instead of closing the
            // activity.
            SqliteMasterHelper.showAlertDialog("Error retrieving table/view/triggers list", e.toString(), this, false);


        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.tableAdapter != null) {
            // Saved only after the adapter exists; before that the restored values from onCreate
            // remain in the fields.
            int savePos = tableAdapter.selectedIndex;
            String selectedName = tableAdapter.getSelectedName(savePos);
            outState.putString("DBDISPLAY_CURRENT_SEL", selectedName);
            savedSelection = selectedName;

            // The first visible row is saved so the list can return to roughly the same scroll
            // position.
            int currentVisibleScrollPos = ((LinearLayoutManager) this.tableRecycler.getLayoutManager()).findFirstVisibleItemPosition();
            outState.putInt("DBDISPLAY_CURRENT_LAST_POS", currentVisibleScrollPos);
            savedScrollPosition = currentVisibleScrollPos;
            Log.i("DataBaseDisplay", "onSaveInstanceState current scroll position=" + currentVisibleScrollPos);
        }
    }

    @Override
    public void showDataBaseMorePopUp(View view) {
        // The clicked view's tag must hold the entry's Integer position; it becomes the adapter's
        // selection.
        int pos = (Integer) view.getTag();
        this.tableAdapter.selectedIndex = pos;

        this.selectedTable = tableAdapter.getTableName(tableAdapter.selectedIndex);
        this.schemaNameView.setText(selectedTable);


        String tblType = tableAdapter.getTableType(tableAdapter.selectedIndex);

        showSchema(selectedTable, tblType, tableAdapter.selectedIndex);

        PopupMenu popupMenu = new PopupMenu(this, view);

        // Tables get the table operations menu; views, triggers and indexes all get the view
        // operations menu.
        if (tblType.equals("table")) {
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menutableoperation, popupMenu.getMenu());
        } else {
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menuviewoperation, popupMenu.getMenu());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String sql = "";
                String tblNmae = DataBaseDisplay.this.selectedTable;
                // The type is read again at click time from the current selection.
                String tblType = tableAdapter.getTableType(tableAdapter.selectedIndex);
                switch (menuItem.getItemId()) {
                    case R.id.deleteRowsTable:
                        // Single-quoted name; for a table named users this gives "delete from
                        // 'users';".
                        sql = String.format("delete from '%s';", tblNmae);
                        openQueryMaker(sql);
                        return true;
                    case R.id.DropTable:
                        // The DROP keyword follows the entry type; for any other type sql stays
                        // empty.
                        if (tblType.equals("table"))
                            sql = "drop table if exists '" + selectedTable + "';";
                        else if (tblType.equals("view"))
                            sql = "drop view if exists '" + selectedTable + "';";
                        else if (tblType.equals("trigger"))
                            sql = "drop trigger if exists '" + selectedTable + "';";
                        else if (tblType.equals("index"))
                            sql = "drop index if exists '" + selectedTable + "';";

                        openQueryMaker(sql);
                        return true;
                    case R.id.renameTable:
                        // newtblname is placeholder text for the user to edit in QueryMaker before
                        // running it.
                        sql = String.format("alter table '%s' rename to newtblname;", tblNmae);
                        openQueryMaker(sql);
                        return true;
                    case R.id.AlterTable:
                        // Adds a placeholder integer column named newcol for the user to edit.
                        sql = String.format("alter table '%s' add column newcol integer;", tblNmae);
                        openQueryMaker(sql);
                        return true;
                    case R.id.DropAcolumn:
                        SqliteMasterHelper.showAlertDialog(
                                "Info of drop column",
                                "Sqlite does not support drop column from a table. As a work around please"
                                        + "\n1. Clone Table Schema excluding the column to be deleted."
                                        + "\n2. Clone original Table Data excluding the column to be deleted."
                                        + "\n3. Verify the new cloned table and its data"
                                        + "\n4. Drop the original table."
                                        + "\n5. Rename cloned table to original table name.",
                                DataBaseDisplay.this, false
                        );
                        return true;
                    case R.id.CloneTableSchema:
                        // The name is taken from the adapter's selection before fetching the
                        // CREATE statement, which QueryMaker then shows for editing.
                        DataBaseDisplay.this.selectedTable = tableAdapter.getSelectedName(tableAdapter.selectedIndex);
                        String tblType1 = tableAdapter.getTableType(tableAdapter.selectedIndex);
                        String newSql = database.getSchemaSql(tblType1, selectedTable);
                        openQueryMaker(newSql);
                        return true;
                    case R.id.CloneTableData:
                        sql = "";
                        String otblname = DataBaseDisplay.this.selectedTable;
                        //make sure we have fresh shared session object
                        DataBaseDisplay.this.database = MainActivity.openSharedDatabase(DataBaseDisplay.this, dbPath);
                        if (database == null) {
                            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
                            DataBaseDisplay.this.finish();
                        } else {
                            ArrayList<HashMap<String, String>> selectedRows = database.tryGetTableInfo(otblname);
                            ArrayList<String> colsNames = database.getColumnNames(selectedRows);
                            sql = "insert into othertbl select ";
                            // Quotes each column and separates them with commas; with columns id
                            // and name on users this builds "insert into othertbl select "id",
                            // "name" from 'users';".
                            for (int i = 0; i < colsNames.size(); i++) {
                                sql += "\"" + colsNames.get(i) + "\"";
                                if (i != colsNames.size() - 1)
                                    sql += ", ";
                            }
                            sql = sql + " from '" + otblname + "';";
                        }
                        openQueryMaker(sql);
                        return true;
                    case R.id.exportToCSV:
                        // An empty query makes export2CSV build a select-all for this table.
                        DataBaseDisplay.this.export2CSV(tblNmae, "");
                        return true;
                    case R.id.importCSV:
                        DataBaseDisplay.this.importFromCvs(tblNmae);
                        return true;
                }

                // Unmatched items are still reported as handled.
                return true;
            }
        });

        popupMenu.show();
    }

    private void importFromCvs(String tblName) {
        Intent Import = new Intent(this, DisplayImportFile.class);
        Import.putExtra("TBLNAME", tblName);
        // Request code 3; onActivityResult ignores this result.
        startActivityForResult(Import, 3);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    private void export2CSV(String tblName, String sql) {

        Intent exportDataWin = new Intent(this, ExportData.class);
        if (sql.equals(""))
            sql = String.format("select *from [%s];", tblName);

        exportDataWin.putExtra("TBLNAME", tblName);
        exportDataWin.putExtra("query", sql);
        // Request code 0; onActivityResult ignores this result.
        startActivityForResult(exportDataWin, 0);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }
}
