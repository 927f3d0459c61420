/*
 * Builds the list of schema items of the open database on a background thread and then fills the
 * DataBaseDisplay screen with it. loadTableItems collects tables with their row counts, then
 * views, triggers and indexes, each as a map with tblname, tblinfo and tbltype keys. onPostExecute
 * either shows an error dialog or wires up the list adapter, toolbar buttons, open counter, schema
 * pane, subtitle and ad banner. The listener must be the DataBaseDisplay itself, since
 * onPostExecute casts it.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.PreferenceDefaults;
import app.filebrowser.CopySchemaListener;
import app.filebrowser.DatabaseManager;
import app.filebrowser.OpenTableCreateListener;
import app.filebrowser.ScrollRestoreListener;
import dbtools.SqlEditorClickListener;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;

import com.quarelia.filex.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the tables, views, triggers and indexes of a database and
 * hands them to the DataBaseDisplay that started the task.
 */
public final class TableListTask extends AsyncTask<FileItem, String, Object> {
    /**
     * Set only when loading throws, and onPostExecute then shows a dialog instead of the list.
     */
    public Exception exception=null;
    public DatabaseManager database=null;
    public TableListListener listener=null;
    /**
     * loadTableItems appends to this same list and returns it.
     */
    public ArrayList<HashMap<String,String>> tableItems=new ArrayList<>();

    public ArrayList<HashMap<String,String>> loadTableItems(){
        HashMap<String, String> tableItem;
        ArrayList<String> tables;

        // The list order is tables, views, triggers, then indexes, each group in getSchemaNames
        // order.
        tables=database.getSchemaNames("table");
        for (int i=0; i<tables.size(); i++){
            tableItem=new HashMap<>();
            tableItem.put("tblname",tables.get(i).toString());
            // Single quotes are doubled inside the quoted name, so a table called it's is queried
            // as FROM 'it''s'.
            String countQuery="SELECT count(*) cnt FROM '"+tables.get(i).toString().replace("'","''")+"'";
            int rowCount;
            try {
                Cursor countCursor=database.database.rawQuery(countQuery,null);
                // An empty cursor or a failing count both give 0, so one unreadable table does not
                // stop the listing. Only an SQLiteException is caught here.
                rowCount=countCursor.moveToFirst() ? countCursor.getInt(countCursor.getColumnIndex("cnt")) : 0;
                countCursor.close();
            } catch (SQLiteException e) {
                rowCount=0;
            }
            // For example, tblinfo is 42 rows for a table holding 42 rows.
            tableItem.put("tblinfo", rowCount+" rows");
            tableItem.put("tbltype","table");
            tableItems.add(tableItem);
        }
        tables=database.getSchemaNames("view");
        for (int i=0; i<tables.size(); i++){
            tableItem=new HashMap<>();
            tableItem.put("tblname",tables.get(i).toString());
            tableItem.put("tblinfo","view");
            tableItem.put("tbltype","view");
            tableItems.add(tableItem);
        }
        tables=database.getSchemaNames("trigger");
        for (int i=0; i<tables.size(); i++){
            tableItem=new HashMap<>();
            tableItem.put("tblname",tables.get(i).toString());
            tableItem.put("tblinfo","trigger");
            tableItem.put("tbltype","trigger");
            tableItems.add(tableItem);
        }
        tables=database.getSchemaNames("index");
        for (int i=0; i<tables.size(); i++){
            tableItem=new HashMap<>();
            tableItem.put("tblname",tables.get(i).toString());
            tableItem.put("tblinfo","index");
            tableItem.put("tbltype","index");
            tableItems.add(tableItem);
        }
        return tableItems;
    }

    @Override
    protected Object doInBackground(FileItem... params) {
        try {
            tableItems=loadTableItems();
            
        } catch (Exception e ) {
            // Any failure, not only an SQLite one, gets the SQLiteException= prefix, and the
            // partly filled list is then ignored.
            exception=new Exception("SQLiteException= "+e.getLocalizedMessage());
        }
        return "PostExecute";
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener!=null) {
            DataBaseDisplay display=(DataBaseDisplay) listener;
            // On error the dialog is the only effect, and loadTask, the progress bar and the list
            // are left as they were.
            if (exception!=null) {
                SqliteMasterHelper.showAlertDialog("Error retrieving table/view/triggers list",exception.getLocalizedMessage(),display,false);
            }
            else {
                display.loadTask=null;
                display.progressBar.setVisibility(View.GONE);
                display.tableRows=tableItems;
                display.tableRecycler=(RecyclerView) display.findViewById(R.id.listDatabaseTableExplorer);
                display.tableAdapter=new DatabaseListAdapter(display,display,display.tableRows,display.savedSelection);
                LinearLayoutManager layoutManager=new LinearLayoutManager(display,1,false);
                display.tableRecycler.setLayoutManager(layoutManager);
                display.tableRecycler.setAdapter(display.tableAdapter);
                Log.i("DataBaseDisplay","QueryDBItemListExecutorAsyncPostReady");
                // Scroll is restored only when there are items and a nonzero saved position, and
                // it waits for the list's next global layout pass.
                if (display.tableAdapter.size()>0 && display.savedScrollPosition!=0) {
                    display.tableRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollRestoreListener(display));
                }
                ((ImageView) display.findViewById(R.id.dbdisplay_sql)).setOnClickListener(new SqlEditorClickListener(display));
                ((ImageView) display.findViewById(R.id.cardSchemaCopy)).setOnClickListener(new CopySchemaListener(display));
                ((ImageView) display.findViewById(R.id.dbdisplay_table_add)).setOnClickListener(new OpenTableCreateListener(display));
                // Count how often the database display has been opened.
                String configDir=SqliteMasterHelper.getDataDir(display);
                String configPath=configDir+"/confs";
                int openCount;
                // With an empty data dir the count starts from 0 and nothing is saved. Otherwise
                // dbOpenCount is parsed and the incremented value written back.
                if (configDir.equals("")) {
                    openCount=0;
                }
                else {
                    openCount=Integer.parseInt(SqliteMasterHelper.loadConfig(configPath).dbOpenCount);
                }
                // openCount keeps the value from before this open, and the ad check below uses it.
                // A stored count of 5 therefore gives no ad, and a stored count of 6 gives one.
                int newOpenCount=openCount+1;
                String saveDir=SqliteMasterHelper.getDataDir(display);
                if (!saveDir.equals("")) {
                    String savePath=saveDir+"/confs";
                    PreferenceDefaults config=SqliteMasterHelper.loadConfig(savePath);
                    config.dbOpenCount=""+newOpenCount;
                    SqliteMasterHelper.saveConfig(config,savePath);
                }
                DatabaseListAdapter adapter=display.tableAdapter;
                String itemType=adapter.getTableType(adapter.selectedIndex);
                DatabaseListAdapter nameAdapter=display.tableAdapter;
                String itemName=nameAdapter.getTableName(nameAdapter.selectedIndex);
                ((TextView) display.findViewById(R.id.tsSchema)).setTag(Integer.valueOf(-1));
                if (display.tableAdapter.size()>0) {
                    display.showSchema(itemName,itemType,display.tableAdapter.selectedIndex);
                }
                String dbPath=display.dbPath;
                TextView subtitleTextView=(TextView) display.findViewById(R.id.tabledisplay_subtitle_text);
                // lastIndexOf gives -1 when there is no slash, so the whole path becomes the file
                // name.
                String fileName=dbPath.substring(dbPath.lastIndexOf("/")+1);
                // For example, /sdcard/inventory_backup.db with 12 items gives INVENTORY_BACKU,
                // 12. The name is cut to 15 characters, joined to the item count and upper-cased.
                subtitleTextView.setText((fileName.substring(0,fileName.length()<=15 ? fileName.length() : 15)+", "
                        +display.tableAdapter.size()).toUpperCase());
                AdView adView=(AdView) display.findViewById(R.id.adViewSqliteDBDisplay);
                // The banner loads only when isFreeVersion holds and openCount exceeds 5, and in
                // every other case the view is hidden.
                if (SqliteMasterHelper.isFreeVersion(display.getApplicationContext()) && openCount>5) {
                    AdRequest.Builder builder=new AdRequest.Builder();
                    adView.loadAd(builder.build());
                }
                else {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Empty marker type; onPostExecute treats any listener as a DataBaseDisplay.
     */
    public interface TableListListener {
    }
}
