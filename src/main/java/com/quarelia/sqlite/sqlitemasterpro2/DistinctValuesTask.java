/*
 * Runs in the background to fetch up to limit distinct values of one column, sorted ascending, and
 * hands them to a listener on the main thread. The caller must set the public fields context,
 * database, tableName, columnName, listener, and the view and editText to pass back, before
 * executing. Exceptions are not thrown; they are stored in error, so the listener receives the
 * values collected so far together with any exception.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import app.filebrowser.DatabaseManager;
import app.filebrowser.QueryResult;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;

import java.util.ArrayList;

public final class DistinctValuesTask extends AsyncTask<FileItem, Integer, String> {

    public Context context;
    public DatabaseManager database;
    public String tableName;
    public String columnName;
    public int limit;
    public View view;
    public EditText editText;
    public ResultListener listener;
    public Exception error = null;
    public ArrayList<String> values = new ArrayList<>();
    public interface ResultListener {
        void onResult(String columnName, ArrayList<String> values, Exception error, View view, EditText editText);
    }
    public DistinctValuesTask() {
        limit = 20;
    }


    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(FileItem... fileItems) {
        try {
            int window = SqliteMasterHelper.getCursorWindowSizeValue(context);
            // The column is wrapped in square brackets and the table in single quotes. With the
            // default limit of 20 the query ends in "limit 20".
            String sql = "select distinct [" + columnName + "] from '" + tableName + "' order by [" + columnName + "] asc limit " + limit;
            Cursor cur = database.queryWithWindow(sql, window);
            QueryResult qr;
            try {
                // An empty result is turned into an error, so the listener gets that message with
                // an empty list.
                if (cur.getCount() == 0) {
                    throw new Exception("No distinct records found");
                }
                // The end index is inclusive, so the default limit reads rows 0 to 19.
                qr = database.readCursorRows(cur,0, limit-1);
            } finally {
                cur.close();
            }
            int rowCount = qr.rows.size();
            for (int i=0;i< rowCount; i++) {
                int type = qr.types.get(i).get(0);
                // Entries of type 4 become empty strings, so values keeps one entry per result
                // row.
                if (type == 4) {
                    // blob
                    values.add("");
                } else {
                    String value = qr.rows.get(i).get(0).name;
                    values.add(value);
                }
            }

        } catch (Exception e) {
            error = e;
        }

        return "You are at PostExecute";
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the main thread; listener must be non-null.
        listener.onResult(columnName, values, error, view, editText);
    }
}
