package app.filebrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import db.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class DatabaseManager {
    /**
     * Reset to "" at the start of each open; after a failed open it holds the exception text,
     * prefixed with the file path when the corruption handler fired.
     */
    public String errorMessage = "";
    /**
     * Connection used by the query methods; null before the first open, after an open that fails
     * before a connection exists, and after close2.
     */
    public SQLiteDatabase database;
    /**
     * Set only when an open succeeds, so a failed open leaves the previous path in place.
     */
    public String path = null;
    public OpenHelper helper;

    /**
     * Expects maps built by getTableInfo, whose COL_pk is "" for non-key columns; names come back
     * in table column order, and a null list gives an empty result.
     */
    public static ArrayList<String> getPrimaryKeyColumns(ArrayList<HashMap<String, String>> columns) {
        int i = 0;
        ArrayList<String> result = new ArrayList<>();
        if (columns == null) {
            return result;
        }
        int count = columns.size();
        do {
            if (i >= count) {
                return result;
            }
            HashMap<String, String> infoHash = columns.get(i);
            // getTableInfo stores "" for a pk of 0 or NULL, so any other value (the column's
            // position in the key) marks a key column.
            if (!infoHash.get("COL_pk").equals("")) {
                result.add(infoHash.get("COL_NAME"));
            }
            i++;
        } while (true);
    }

    public static boolean isSqliteFile(String filePath) {
        try {
            File file = new File(filePath);
            // Directories count as length 0, so they and any file under 512 bytes are rejected
            // without being opened.
            if ((file.isDirectory() ? 0 : file.length()) < 512) {
                return false;
            }
            byte[] header = new byte[16];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            // A single read may fill fewer than 16 bytes; the unfilled tail stays zero and simply
            // fails the match below.
            bufferedInputStream.read(header, 0, 16);
            bufferedInputStream.close();
            // A SQLite database file begins with the text "SQLite format 3" followed by a zero
            // byte, so finding the prefix in the first 16 bytes identifies one; any I/O or
            // decoding error falls through to false.
            return new String(header, "UTF-8").contains("SQLite format ");
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Runs raw SQL with no bind arguments and, when windowSizeMb is positive, gives the cursor a
     * larger window; 0 or less keeps the default window.
     */
    public final Cursor queryWithWindow(String sql, long windowSizeMb) {
        Cursor c = this.database.rawQuery(sql, null);
        if (windowSizeMb > 0) {
            // The product is computed in long because windowSizeMb is long, so 2 gives 1024 * 2 *
            // 1024 = 2,097,152 bytes.
            CursorWindow window = new CursorWindow("test", 1024 * windowSizeMb * 1024);
            ((AbstractWindowedCursor) c).setWindow(window);
        }
        return c;
    }

    /**
     * Copies rows rowStart through rowTo inclusive, stopping early at the cursor's end, and
     * returns null when the cursor is null or cannot move to rowStart. Each cell becomes a
     * FileSnapshot, and its Cursor type code goes into the parallel types list at the same
     * position.
     */
    public final QueryResult readCursorRows(Cursor c, int rowStart, int rowTo) {
        QueryResult qr = new QueryResult();
        ArrayList<ArrayList<FileSnapshot>> rowSet = new ArrayList<>();
        ArrayList<ArrayList<Integer>> typeSet = new ArrayList<>();
        ArrayList<String> columnName = new ArrayList<>();
        if (c == null || !c.moveToPosition(rowStart)) {
            return null;
        }
        int colCount = c.getColumnCount();
        for (int colIdx = 0; colIdx < colCount; colIdx++) {
            columnName.add(c.getColumnName(colIdx));
        }
        while (true) {
            ArrayList<FileSnapshot> row = new ArrayList<>();
            ArrayList<Integer> types = new ArrayList<>();
            for (int colIdx = 0; colIdx < colCount; colIdx++) {
                String queryCol = columnName.get(colIdx);
                int ix = -1;
                // The column index is found again by case-insensitive name match, taking the first
                // name that matches.
                String[] columnNames = c.getColumnNames();
                int length = columnNames.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    if (columnNames[i].equalsIgnoreCase(queryCol)) {
                        ix = i;
                        break;
                    }
                    i++;
                }
                FileSnapshot colData = new FileSnapshot();
                // Codes are the Cursor field types: 0 NULL, 1 integer, 2 float, 3 string, 4 blob.
                // NULL sets modified and leaves name unset, numbers are stored as their decimal
                // text, and blobs go to content rather than name.
                if (c.getType(ix) == 0) {
                    colData.modified = true;
                } else if (c.getType(ix) == 1) {
                    colData.name = String.valueOf(c.getLong(ix));
                } else if (c.getType(ix) == 2) {
                    colData.name = String.valueOf(c.getDouble(ix));
                } else if (c.getType(ix) == 3) {
                    colData.name = c.getString(ix);
                } else if (c.getType(ix) == 4) {
                    colData.content = c.getBlob(ix);
                } else {
                    colData.name = "";
                }
                row.add(colData);
                types.add(Integer.valueOf(c.getType(ix)));
            }
            rowSet.add(row);
            typeSet.add(types);
            // Example: rowStart 0 and rowTo 2. After row 0 the counter is 1, after row 1 it is 2,
            // and after row 2 it is 3, which exceeds rowTo, so three rows are read.
            rowStart++;
            // moveToNext runs before the range test, so when stopping on rowTo the cursor ends one
            // past the last copied row.
            if (!c.moveToNext() || rowStart > rowTo) {
                break;
            }
        }
        qr.rows = rowSet;
        qr.types = typeSet;
        qr.columnNames = columnName;
        return qr;
    }

    public final ArrayList<HashMap<String, String>> getTableInfo(String tablename) {
        ArrayList<HashMap<String, String>> columns = new ArrayList<>();
        // Single quotes in the name are doubled so it stays one SQL string literal; a null name
        // becomes the text "null".
        String cmd = "PRAGMA table_info('" + String.valueOf(tablename).replace("'", "''") + "')";
        Cursor c;
        try {
            c = this.database.rawQuery(cmd, null);
        } catch (SQLException sqlEx) {
            Logger.t("buildSchema2: " + tablename + " " + sqlEx.getLocalizedMessage());
            return null;
        }
        if (c.moveToFirst()) {
            int indexId = c.getColumnIndex("cid");
            int indexName = c.getColumnIndex("name");
            int indexType = c.getColumnIndex("type");
            int indexNotNull = c.getColumnIndex("notnull");
            int indexDefaultValue = c.getColumnIndex("dflt_value");
            int indexPrimaryKey = c.getColumnIndex("pk");
            do {
                HashMap<String, String> infoHash = new HashMap<>();
                infoHash.put("COL_ID", c.getString(indexId));
                infoHash.put("COL_NAME", c.getString(indexName));
                String colType = c.getString(indexType).toLowerCase();
                // The substring tests run in this order and the first group that matches wins:
                // "VARCHAR(20)" and "DATETIME" become TEXT, "BIGINT" becomes INTEGER, "DOUBLE
                // PRECISION" becomes REAL, and an empty declared type falls through to NULL.
                if (colType.indexOf("char") >= 0 || colType.indexOf("text") >= 0 || colType.indexOf("clob") >= 0 || colType.indexOf("date") >= 0) {
                    colType = "TEXT";
                } else if (colType.indexOf("int") >= 0 || colType.indexOf("bool") >= 0 || colType.indexOf("bit") >= 0) {
                    colType = "INTEGER";
                } else if (colType.indexOf("blob") >= 0) {
                    colType = "BLOB";
                } else if (colType.indexOf("real") >= 0 || colType.indexOf("double") >= 0 || colType.indexOf("decimal") >= 0 || colType.indexOf("numeric") >= 0 || colType.indexOf("float") >= 0) {
                    colType = "REAL";
                } else {
                    colType = "NULL";
                }
                infoHash.put("COL_TYPE", colType);
                // A NULL or "0" flag is normalized to "0"; any other stored text is kept as is.
                if (c.isNull(indexNotNull) || c.getString(indexNotNull).equals("0")) {
                    infoHash.put("COL_notnull", "0");
                } else {
                    infoHash.put("COL_notnull", c.getString(indexNotNull));
                }
                // COL_dflt is "" when there is no default, so COL_dflt_has is what tells callers
                // whether a default exists.
                if (c.isNull(indexDefaultValue)) {
                    infoHash.put("COL_dflt", "");
                    infoHash.put("COL_dflt_has", "false");
                } else {
                    infoHash.put("COL_dflt", c.getString(indexDefaultValue));
                    infoHash.put("COL_dflt_has", "true");
                }
                // Non-key columns get "", the marker getPrimaryKeyColumns tests; key columns keep
                // their position in the key.
                if (c.isNull(indexPrimaryKey) || c.getString(indexPrimaryKey).equals("0")) {
                    infoHash.put("COL_pk", "");
                } else {
                    infoHash.put("COL_pk", c.getString(indexPrimaryKey));
                }
                columns.add(infoHash);
            } while (c.moveToNext());
        }
        c.close();
        return columns;
    }

    /**
     * Does nothing when helper is already null. Otherwise it closes the helper, which also closes
     * the connection the helper opened, and drops both references; the open methods go through
     * helper, so opening again needs a new DatabaseManager.
     */
    public final void close2() {
        OpenHelper openHelper = this.helper;
        if (openHelper != null) {
            openHelper.close();
            this.helper = null;
            this.database = null;
        }
    }

    /**
     * One name per map, in the given order; null input gives an empty list.
     */
    public final ArrayList<String> getColumnNames(ArrayList<HashMap<String, String>> columns) {
        ArrayList<String> columnName = new ArrayList<>();
        if (columns == null) {
            return columnName;
        }
        int count = columns.size();
        for (int tn = 0; tn < count; tn++) {
            columnName.add(columns.get(tn).get("COL_NAME"));
        }
        return columnName;
    }

    /**
     * Maps the COL_TYPE labels to the same codes readCursorRows records from Cursor types, so
     * schema types and row types compare directly; a label outside the five adds no entry.
     */
    public final ArrayList<Integer> getColumnTypes(ArrayList<HashMap<String, String>> columns) {
        ArrayList<Integer> columnTypes = new ArrayList<>();
        if (columns == null) {
            return columnTypes;
        }
        int count = columns.size();
        for (int tn = 0; tn < count; tn++) {
            String ct = columns.get(tn).get("COL_TYPE");
            if (ct.equals("NULL")) {
                columnTypes.add(0);
            } else if (ct.equals("INTEGER")) {
                columnTypes.add(1);
            } else if (ct.equals("REAL")) {
                columnTypes.add(2);
            } else if (ct.equals("TEXT")) {
                columnTypes.add(3);
            } else if (ct.equals("BLOB")) {
                columnTypes.add(4);
            }
        }
        return columnTypes;
    }

    /**
     * Looks up the stored CREATE text for one object and returns "" when no row matches, the
     * stored sql is NULL, or the query throws SQLiteException.
     */
    public final String getSchemaSql(String objType, String objName) {
        String sql = "";
        String cmd = "SELECT sql FROM sqlite_master WHERE type='" + String.valueOf(objType).replace("'", "''")
                + "' and name='" + String.valueOf(objName).replace("'", "''") + "'";
        try {
            Cursor c = this.database.rawQuery(cmd, null);
            int sqlIndex = c.getColumnIndex("sql");
            if (c.moveToFirst()) {
                sql = c.getString(sqlIndex);
            } else {
                sql = "";
            }
            c.close();
        } catch (SQLiteException sqlEx) {
        }
        return sql != null ? sql : "";
    }

    /**
     * Returns names of the sqlite_master entries of the given type, sorted case-insensitively; on
     * SQLiteException it returns whatever names were gathered before the exception.
     */
    public final ArrayList<String> getSchemaNames(String type) {
        ArrayList<String> names = new ArrayList<>();
        String cmd = "SELECT name FROM sqlite_master WHERE type='" + String.valueOf(type).replace("'", "''")
                + "' ORDER BY name COLLATE NOCASE";
        try {
            Cursor c = this.database.rawQuery(cmd, null);
            int index = c.getColumnIndex("name");
            if (c.moveToFirst()) {
                do {
                    names.add(c.getString(index));
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
        }
        return names;
    }

    /**
     * Opens the database at the given path for reading and writing. On failure it returns null
     * and leaves the reason in errorMessage.
     */
    public final SQLiteDatabase openDatabase(String filePath, boolean enableForeignKeys, boolean enableRecursiveTriggers) {
        // Cleared first, so an open that fails before a connection exists returns null and no
        // message from an earlier call survives.
        this.database = null;
        this.errorMessage = "";
        try {
            this.database = this.helper.openReadWrite(filePath);
            // Foreign keys and recursive triggers are per-connection settings, so they are
            // switched on after each open.
            if (enableForeignKeys) {
                this.database.setForeignKeyConstraintsEnabled(true);
            }
            if (enableRecursiveTriggers) {
                this.database.execSQL("PRAGMA recursive_triggers=ON;");
            }
            this.path = filePath;
        } catch (SQLException sqlEx) {
            // The corruption flag comes from the handler created for this attempt, so the
            // path-prefixed wording appears only when SQLite reported corruption during this open.
            this.errorMessage = "" + sqlEx.getLocalizedMessage();
            CorruptionHandler handler = this.helper.errorHandler;
            if (handler != null && handler.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. Error detail: " + this.errorMessage;
            }
        } catch (StackOverflowError e) {
            this.errorMessage = "" + e.getLocalizedMessage();
            CorruptionHandler handler2 = this.helper.errorHandler;
            if (handler2 != null && handler2.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. StackOverflowError error. Error details: " + this.errorMessage;
            }
        } catch (Throwable e2) {
            this.errorMessage = "" + e2.getLocalizedMessage();
            CorruptionHandler handler3 = this.helper.errorHandler;
            if (handler3 != null && handler3.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. Error details: " + this.errorMessage;
            }
        }
        return this.database;
    }

    public final SQLiteDatabase openReadOnly(String filePath) {
        this.database = null;
        this.errorMessage = "";
        try {
            this.database = this.helper.openReadOnly(filePath);
            this.path = filePath;
        } catch (SQLException sqlEx) {
            this.errorMessage = "" + sqlEx.getLocalizedMessage();
            CorruptionHandler handler = this.helper.errorHandler;
            if (handler != null && handler.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. Error detail: " + this.errorMessage;
            }
        } catch (StackOverflowError e) {
            this.errorMessage = "" + e.getLocalizedMessage();
            CorruptionHandler handler2 = this.helper.errorHandler;
            if (handler2 != null && handler2.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. StackOverflowError error. Error details: " + this.errorMessage;
            }
        } catch (Throwable e2) {
            this.errorMessage = "" + e2.getLocalizedMessage();
            CorruptionHandler handler3 = this.helper.errorHandler;
            if (handler3 != null && handler3.corrupted) {
                this.errorMessage = filePath + " seems to be corrupted or not a valid sqlite database. Error details: " + this.errorMessage;
            }
        }
        return this.database;
    }

    /**
     * Also catches SQLException raised after rawQuery returns, for example while getTableInfo
     * steps the cursor, which getTableInfo's own catch doesn't cover; either failure gives null.
     */
    public final ArrayList<HashMap<String, String>> tryGetTableInfo(String tablename) {
        try {
            return getTableInfo(tablename);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns the new row id; constraint violations and other failures surface as SQLException
     * instead of -1.
     */
    public final long insertRow(String tableName, ContentValues values) {
        return this.database.insertOrThrow(tableName, null, values);
    }



    /**
     * onCreate and onUpgrade are empty because the open methods bypass the helper's own database
     * and open the given path directly.
     */
    public final class OpenHelper extends SQLiteOpenHelper {
        public CorruptionHandler errorHandler = null;
        public SQLiteDatabase database;

        public OpenHelper(Context context) {
            super(context, "testdb", null, 3);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Closes the connection opened by openReadWrite or openReadOnly, which the superclass does
         * not track, before the superclass closes its own.
         */
        @Override
        public final synchronized void close() {
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
            super.close();
        }

        public final SQLiteDatabase openReadWrite(String filePath) {
            // A new handler for each open keeps a corruption flag from an earlier file from
            // affecting this one. Supplying a handler replaces Android's default handler, which
            // deletes the corrupt file, so here corruption only sets the flag.
            this.errorHandler = new CorruptionHandler();
            // Flag 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so a missing file fails
            // instead of being created.
            SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(filePath, null, 0, this.errorHandler);
            this.database = openDatabase;
            if (!this.errorHandler.corrupted) {
                return this.database;
            }
            // The connection is already stored in database, so close still closes it after this
            // exception.
            throw new SQLException(filePath + " seems to be corrupted or is not a sqlite database.");
        }

        public final SQLiteDatabase openReadOnly(String filePath) {
            this.errorHandler = new CorruptionHandler();
            // Flag 1 is OPEN_READONLY.
            SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(filePath, null, 1, this.errorHandler);
            this.database = openDatabase;
            if (!this.errorHandler.corrupted) {
                return this.database;
            }
            throw new SQLException(filePath + " seems to be corrupted or is not a sqlite database.");
        }
    }

    /**
     * Records whether SQLite reported corruption during an open and takes no other action on the
     * database.
     */
    public final class CorruptionHandler implements DatabaseErrorHandler {
        public boolean corrupted = false;

        @Override
        public final void onCorruption(SQLiteDatabase dbObj) {
            this.corrupted = true;
        }

    }

    public DatabaseManager(Context context) {
        this.helper = new OpenHelper(context);
        this.errorMessage = "";
    }

}
