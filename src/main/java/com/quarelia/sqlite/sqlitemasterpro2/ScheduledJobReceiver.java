/*
 * Handles scheduled-job broadcasts whose "type" extra selects an export, a batch run, or neither.
 * An export opens the database named in the intent and runs the query on the calling thread. It
 * then writes the rows as separated text to a file, and a do-while(false) block lets every failure
 * log a message and break out to shared cleanup. A batch opens a database, reusing
 * SuperExploperActivity.pendingSession when it is set, and runs the batch file's lines through
 * QueryBatchTask on the thread pool. This receiver is that task's BatchListener, and onFinished
 * closes the batch database only while no pending session exists. Any other type is just logged.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.quarelia.filex.SuperExploperActivity;

import app.filebrowser.DatabaseManager;
import app.filebrowser.FileSnapshot;
import app.filebrowser.QueryResult;
import app.filebrowser.SqliteMasterHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public final class ScheduledJobReceiver extends BroadcastReceiver implements QueryBatchTask.BatchListener {

    /**
     * Kept in a field because the batch finishes after onReceive returns, and onFinished needs it
     * to close the connection.
     */
    public DatabaseManager database;
    /**
     * Cursor window size read from settings, reused for each query.
     */
    public int cursorLimit;

    public ScheduledJobReceiver() {
        cursorLimit = 0;
        database = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "type" extra must be present, since equals is called on it.
        String type = intent.getStringExtra("type");
        String msg = "Starting a scheduled job: " + intent.getStringExtra("name") + "/" + type + "/interval:" + intent.getStringExtra("interval") + "/db:" + intent.getStringExtra("database");


        if(type.equals("export")) {

            String query = intent.getStringExtra("query");
            if(query != null) {
                // Only the first 20 characters of the query are logged. A 50-character query logs
                // characters 0 to 19, while a 12-character one is logged whole.
                int upto = 20;
                if(query.length() <= 20) upto = query.length();
                msg += ", query=" + query.substring(0, upto);
            }

            msg += ", file " + intent.getStringExtra("exportfile");
            msg += ", enclosed " + intent.getStringExtra("enclosedby");
            msg += ", header? " + intent.getStringExtra("addcolheader");
            msg += ", append? " + intent.getStringExtra("appendtoexportfile");
            SqliteMasterHelper.appendScheduleLog(context, msg);

            String dbPath = intent.getStringExtra("database");
            String query2 = intent.getStringExtra("query");
            String exportFile = intent.getStringExtra("exportfile");
            String sep = intent.getStringExtra("sep");
            String enclosedBy = intent.getStringExtra("enclosedby");
            String colNamesStr = intent.getStringExtra("addcolheader");
            String appendToExportFile = intent.getStringExtra("appendtoexportfile");
            // Only the exact string "yes" enables the header or append. Both extras must be
            // present, since equals is called on them.
            boolean colNames = colNamesStr.equals("yes");
            boolean append = appendToExportFile.equals("yes");

            DatabaseManager db = new DatabaseManager(context);
            // Opening counts as successful only when a non-null result comes back and errorMessage
            // is exactly empty; a null errorMessage is treated as failure and given a generic
            // text.
            if((db.openDatabase(dbPath, false, false) == null) || (db.errorMessage == null) || !(db.errorMessage.equals(""))) {
                if(db.errorMessage == null || db.errorMessage.equals("")) {
                    db.errorMessage = "unknown error while opening database " + dbPath;
                }
                Log.i("sqlitemaster_sch_tag", "Opening DB (read/write) failed" + db.errorMessage);
                db.close2();
                return;

            }
            boolean executed = true;
            FileOutputStream os = null;
            OutputStreamWriter writer = null;
            int count = 0;
            Cursor c1 = null;
            // The loop body runs once. Every break skips the remaining steps but still reaches the
            // success check, the cursor close and the database close after it.
            do {

                if (exportFile.isEmpty()) {
                    msg = "Error during export: Empty file name was given!";
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }

                String filePathToExport2 = exportFile;
                // A two-character backslash-t in the extra is turned into a real tab, so the
                // scheduled job can ask for tab-separated output.
                sep = (sep.equals("\\t") ? "\t" : sep);
                File f = new File(filePathToExport2);
                if (f.isDirectory()) {
                    msg = filePathToExport2 + " is a folder. Please append a non-existent filename (e.g. " + filePathToExport2 + "export.csv) to the folder path to export!";
                    executed = false;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    break;
                }

                try {
                    cursorLimit = SqliteMasterHelper.getCursorWindowSizeValue(context);
                    c1 = db.queryWithWindow(query2, cursorLimit);


                } catch (SQLiteBlobTooBigException blobException) {
                    String resMessage = blobException.getLocalizedMessage();
                    resMessage = SqliteMasterHelper.buildErrorMessage(resMessage);
                    msg = resMessage;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                } catch (Exception e) {
                    msg = e.getLocalizedMessage();
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }

                // A null cursor is logged as an empty line and counts as a failure.
                if (c1 == null) {
                    msg = "";
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }
                try {
                    // Counting can raise the same blob and SQLite errors as the query, so they are
                    // caught again here.
                    count = c1.getCount();
                } catch (SQLiteBlobTooBigException blobException) {
                    String resMessage = blobException.getLocalizedMessage();
                    resMessage = SqliteMasterHelper.buildErrorMessage(resMessage);
                    msg = resMessage;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                } catch (SQLiteException e) {
                    msg = e.getLocalizedMessage();
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }

                // Zero rows is logged as a failure, so no success message is written and no file
                // is created.
                if (count == 0) {
                    msg = "0 rows, No rows to export while executing query: " + query2;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }
                QueryResult qresult = null;
                try {

                    // The end index is inclusive: with count 5, rows 0 to 4 are read, which is all
                    // of them.
                    qresult = db.readCursorRows(c1, 0, count - 1);

                    if (qresult == null || qresult.rows == null) {
                        msg = "Some error, sql result is empty for some reason while executing query: " + query2;
                        SqliteMasterHelper.appendScheduleLog(context, msg);
                        executed = false;
                        break;
                    }

                } catch(SQLiteBlobTooBigException blobException) {
                    String resMessage = blobException.getLocalizedMessage();
                    resMessage = SqliteMasterHelper.buildErrorMessage(resMessage);
                    msg = resMessage;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                } catch (Exception e) {
                    msg = "Error encountered- " + e.getLocalizedMessage() + query2;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }

                // The column count is taken from the first row and is also used for the header.
                int colCount = qresult.rows.get(0).size();
                if(colCount == 0) {
                    msg = "0 columns found in export, Error while executing query: " + query2;
                    SqliteMasterHelper.appendScheduleLog(context, msg);
                    executed = false;
                    break;
                }

                try {
                    // With append the file is extended; otherwise it is truncated and rewritten.
                    os = new FileOutputStream(f, append);
                    writer = new OutputStreamWriter(os);
                    // The header joins column names with the separator, for example columns id and
                    // name with a comma give "id,name" plus a newline.
                    if(colNames) {

                        String writeStr = "";
                        int colCountWithnames = colCount;
                        for (int col = 0; col < colCountWithnames; col++) {
                            if(col != 0) {
                                writeStr += sep + qresult.columnNames.get(col);
                            } else {
                                writeStr += qresult.columnNames.get(col);
                            }
                        }
                        writeStr += "\n";
                        writer.append(writeStr);

                    }

                    for (int row = 0; row < count; row++) {
                        String writeStr = "";
                        for (int col = 0; col < colCount; col++) {
                            FileSnapshot fs = qresult.rows.get(row).get(col);
                            int colType = qresult.types.get(row).get(col);
                            String valToWrite = "";
                            // Type 3 values are escaped and wrapped. If the enclosure is a single
                            // or double quote, each occurrence in the value gets a backslash, and
                            // so does a one-character separator. For example, a,b with comma
                            // separator and double-quote enclosure is written as "a\,b" in quotes.
                            if(colType == 3) {
                                String val = fs.name;
                                if (enclosedBy.equals("'") || enclosedBy.equals("\"")) {
                                    val = val.replace(enclosedBy, "\\" + enclosedBy);
                                }
                                if (!sep.isEmpty()) {
                                    if (sep.length() == 1) {
                                        val = val.replace(sep, "\\" + sep);
                                    }
                                }
                                valToWrite = enclosedBy + val + enclosedBy;
                            } else if(colType == 4) {
                                valToWrite = "";
                            } else {
                                // Other types are written as-is, with no enclosure or escaping.
                                valToWrite = fs.name;
                            }
                            if(col != 0) {
                                writeStr += sep + valToWrite;
                            } else {
                                writeStr += valToWrite;
                            }
                        }
                        writeStr += "\n";
                        writer.append(writeStr);
                    }
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    String msgTypeFile = "Error writing to file " + exportFile + ", Error=" + e.getLocalizedMessage();
                    SqliteMasterHelper.appendScheduleLog(context, msgTypeFile);
                    executed = false;
                    break;
                }

            } while(false);

            // The success message is logged only when no step broke out of the block.
            if(executed) {
                String msgTypeFile = "Successfully exported " + count + " rows into " + exportFile + ". Please use a File explorer/Text Editor to view the exported rows.";
                SqliteMasterHelper.appendScheduleLog(context, msgTypeFile);
            }
            if (c1 != null) {
                c1.close();
            }
            db.close2();

        } else if (type.equals("batch")){
            msg += ", batchfile " + intent.getStringExtra("batchfile");
            SqliteMasterHelper.appendScheduleLog(context, msg);

            String dbPath = intent.getStringExtra("database");
            String batchFile = intent.getStringExtra("batchfile");

            // The batch path stores the window size in cursorLimit as well.
            int window = SqliteMasterHelper.getCursorWindowSizeValue(context);
            cursorLimit = window;
            String dataDir = SqliteMasterHelper.getDataDirFromContext(context);
            boolean useWal = false;
            String configFilePath = dataDir+"/confs";
            // The config is read only when a data directory was found. An fcEnabled value of
            // "true" turns on useWal, and an rtEnabled value of "true" likewise sets
            // securePassword below.
            if(!dataDir.equals("")) {
                if (SqliteMasterHelper.loadConfig(configFilePath).fcEnabled.equals("true")) {
                    useWal = true;
                }
            }
            boolean securePassword = false;

            dataDir = SqliteMasterHelper.getDataDirFromContext(context);
            configFilePath = dataDir+"/confs";
            if(!dataDir.equals("")) {
                if (SqliteMasterHelper.loadConfig(configFilePath).rtEnabled.equals("true")) {
                    securePassword = true;
                }
            }

            // A pending session is reused instead of opening a new manager, and onFinished then
            // leaves it open.
            DatabaseManager pDB = SuperExploperActivity.pendingSession;
            if(pDB == null) {
                database = new DatabaseManager(context);
            } else {
                database = pDB;
            }
            // Same success rule as the export path: non-null result and exactly empty
            // errorMessage.
            if((database.openDatabase(dbPath, useWal, securePassword) == null) || (database.errorMessage == null) || !(database.errorMessage.equals(""))) {
                if(database.errorMessage == null || database.errorMessage.equals("")) {
                    database.errorMessage = "unknown error while opening database " + dbPath;
                }
                Log.i("sqlitemaster_sch_tag", "Opening DB (read/write) failed" + database.errorMessage);
            } else {
                QueryBatchTask cmds = new QueryBatchTask();
                ArrayList<String> commandSets = SqliteMasterHelper.readLines(batchFile);
                cmds.configure(database, commandSets, window, this, this);
                // The thread-pool executor lets this batch run alongside other AsyncTasks instead
                // of queuing on the serial executor. onReceive returns before the batch ends.
                cmds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

            }

        } else {
            // Any type other than export or batch only logs the start message.
            SqliteMasterHelper.appendScheduleLog(context, msg + ", not an export");
        }
    }

    @Override
    public void onFinished() {
        // The database is closed and cleared only while no pending session is set, so a session
        // reused from SuperExploperActivity stays open.
        if(SuperExploperActivity.pendingSession == null) {
            if(database != null) {
                database.close2();
                database = null;
            }
        }
    }

    @Override
    public void onRowResult(String errorMessage, Exception dbError, String origin) {

    }
}
