/*
 * Runs one SQL statement on a background thread and hands the outcome to a Callback on the main
 * thread. initialize must be called before execute, because doInBackground reads database, query
 * and rowLimit; the FileItem parameters are not used. A failed query sets exception and leaves
 * cursor null. An empty result closes the cursor and passes null with rowCount 0. Only a non-empty
 * cursor reaches the listener still open. The returned "PostExecute" string carries no
 * information, so onPostExecute ignores it.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import app.filebrowser.DatabaseManager;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;

public final class QueryTask extends AsyncTask<FileItem, String, Object> {
    public DatabaseManager database= null;
    public Callback callback= null;
    public Exception exception=null;
    public Cursor cursor= null;
    public String query;
    public int rowLimit;
    public int rowCount;

    public QueryTask(){
        rowLimit=0;
        rowCount=0;
    }

    /** Sets the callback, database, SQL and cursor window size (MB) in one call. */
    public final void initialize(Callback callback, DatabaseManager database, String query, int rowLimit) {
        this.callback = callback;
        this.database = database;
        this.query = query;
        this.rowLimit = rowLimit;
    }

    @Override
    protected Object doInBackground(FileItem... params) {
        try {
            // rowLimit is passed on as the cursor window size that initialize documents. Any throw
            // here leaves cursor at its initial null, and the message becomes the exception given
            // to the callback.
            cursor = database.queryWithWindow(query, rowLimit);
        }catch (SQLiteBlobTooBigException e){
            exception=new Exception(SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage()));
            return "PostExecute";
        }catch (Exception e ) {
            exception=new Exception("SQLiteException= "+e.getLocalizedMessage());
            return "PostExecute";
        }           
        // A cancelled task skips counting, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so the callback is not reached.
        if (!isCancelled()){
            try {
                rowCount = cursor.getCount();
                // A cursor with rows goes to the listener; an empty one is closed here.
                if (rowCount!=0){
                    return "PostExecute";
                }
            }catch (SQLiteBlobTooBigException e){
                exception=new Exception(SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage()));
                return "PostExecute";
            } catch (SQLiteException e) {
                exception=new Exception("SQLiteException= "+e.getLocalizedMessage());
                return "PostExecute";
            }
            // Reached only for zero rows. The cursor is nulled after closing so the callback never
            // receives a closed cursor.
            cursor.close();
            cursor=null;
        }
        return "PostExecute";
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no callback set, the result and any cursor are simply dropped.
        if (callback!=null) {
            callback.onQueryExecuted(cursor,query,rowCount,exception);
            
        }
    }
    public interface Callback {
        void onQueryExecuted(Cursor cursor, String query, int rowCount, Exception exception);
    }
}
