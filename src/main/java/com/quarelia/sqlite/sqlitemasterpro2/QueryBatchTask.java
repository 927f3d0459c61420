/*
 * Runs a list of SQL statements one by one on a background thread and reports each outcome to a
 * BatchListener on the UI thread. configure must run before execute, since it sets the statements,
 * the result list sized to match them and the error list. Each index i pairs statements[i],
 * errors[i] and results[i], and an error whose message is empty marks success. When a
 * BroadcastReceiver is given, the task holds its broadcast open with goAsync until the loop ends.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.os.AsyncTask;

import app.filebrowser.DatabaseManager;
import app.filebrowser.SqliteMasterHelper;

import java.util.ArrayList;

public final class QueryBatchTask extends AsyncTask<String, Integer, Object> {
    public DatabaseManager database;
    public BatchListener listener;
    public ArrayList<Exception> errors;
    public int successCount= 0;
    public int mode= 0;
    public ArrayList<String> results;
    public ArrayList<String> statements;
    public BroadcastReceiver receiver= null;
    public BroadcastReceiver.PendingResult pendingResult= null;

    public void configure(DatabaseManager database, ArrayList<String> statements,int mode,BatchListener listener,BroadcastReceiver receiver) {
        this.database= database;
        this.mode = mode;
        this.listener= listener;
        this.statements= statements;
        // Copying statements gives the list the right size so doInBackground can call set(i), and
        // each slot is then overwritten.
        this.results= new ArrayList<String>(this.statements);
        this.errors= new ArrayList<Exception>();
        this.receiver= receiver;
    }

    protected void onPreExecute() {
        if (receiver != null) {
            pendingResult = receiver.goAsync();
        }
    }

    protected void onProgressUpdate (Integer... progress) {          
        super.onProgressUpdate(progress);
        if (!isCancelled()) {
            if (listener != null) {
                listener.onRowResult(statements.get(progress[0]),errors.get(progress[0]),results.get(progress[0]));     
            }
        }
    }

    protected Object doInBackground(String... params) {
        for (int i = 0; i < statements.size(); i++) {

            // Added before the cancel check so errors.get(i) exists whenever progress i is
            // published.
            errors.add(new Exception(""));
            results.set(i,"");
            if (isCancelled()) {
                break;
            }
            // Blank statements and comment lines count as done without running.
            if (statements.get(i).replace(" ","").equals("")) {
                successCount++;
                publishProgress(i);
                continue;
            }
            if (statements.get(i).startsWith("--")) {
                successCount++;
                publishProgress(i);
                continue;
            }
                
            Cursor tmpCursor= null;
            try {
                tmpCursor= database.queryWithWindow(statements.get(i),mode);
                // The text carries the cursor's row count, for example Row affected 3 for three
                // returned rows.
                results.set(i, "Row affected " + tmpCursor.getCount());
                successCount++;
            }catch (SQLiteBlobTooBigException e){
                String message="Error running query"+ SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage());
                errors.set(i, new Exception(message));
            }catch (Exception e ) {
                String message="Error running query"+"SQLiteException= "+e.getLocalizedMessage();
                errors.set(i, new Exception(message));
            }finally {
                if (tmpCursor != null) {
                    tmpCursor.close();
                }
            }
            publishProgress(i);
        }
        // Reached after the loop either finishes or breaks on cancel, so the held broadcast ends
        // in both cases.
        if (pendingResult != null) {
            pendingResult.finish();
        }
        return "Done";
    }

    protected void onPostExecute(Object result) {
        if (!isCancelled()) {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    public interface BatchListener {
        void onRowResult(String statement, Exception error, String result);
        void onFinished();
    }
}
