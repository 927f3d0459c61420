package com.quarelia.sqlite.sqlitemasterpro2;

import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import app.filebrowser.DatabaseManager;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;

/**
 * Loads one page of a table through queryWithWindow and hands the cursor, row count and any error
 * to the listener on the UI thread.
 */
public final class CursorQueryTask extends AsyncTask<FileItem, String, Object> {
    public DatabaseManager database= null;
    public CursorListener listener= null;
    public Exception exception=null;
    public Cursor cursor= null;
    public String tableName;
    public int page;
    public int rowCount;

    public CursorQueryTask(){
        page=0;
        rowCount=0;
    }

    @Override
    protected Object doInBackground(FileItem... params) {
        try {
            // If this throws, cursor stays null and rowCount stays 0.
            cursor = database.queryWithWindow(tableName, page);
        }catch (SQLiteBlobTooBigException e){
            exception=new Exception(SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage()));
            return "PostExecute";
        }catch (Exception e ) {
            exception=new Exception("SQLiteException= "+e.getLocalizedMessage());
            return "PostExecute";
        }           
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
            cursor.close();
            cursor=null;
        }
        return "PostExecute";
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener!=null) {
            // The listener gets either a cursor with rows, or null together with an error or a
            // rowCount of 0. Closing a cursor it receives is the listener's job.
            listener.onResult(cursor,tableName,rowCount,exception);
            
        }
    }
    public interface CursorListener {
        void onResult(Cursor cursor, String tableName, int rowCount, Exception exception);
    }
}
