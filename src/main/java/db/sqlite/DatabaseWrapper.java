/*
 * Adapts an Android SQLiteDatabase to the SqlDatabase interface. Queries go through
 * rawQueryWithFactory, so the callback's key serves as the SQL text and the callback gets a
 * ProgramBinder for the compiled query before the cursor is returned. Transactions follow
 * Android's order: beginTransaction, then setTransactionSuccessful, then endTransaction, and
 * ending without the success call rolls back.
 */
package db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import app.listener.SessionCallback;
import app.listener.SqlDatabase;

import app.filebrowser.CommandResult;

public final class DatabaseWrapper implements SqlDatabase {
   public static final String[] NO_ARGS = new String[0];
   public final SQLiteDatabase database;

   public DatabaseWrapper(SQLiteDatabase database) {
      this.database = database;
   }

   public final Cursor query(SessionCallback callback) {
      // The empty argument array leaves binding to the callback, which receives the compiled query
      // in newCursor.
      return this.database.rawQueryWithFactory(new DatabaseWrapper.QueryCursorFactory(callback), callback.getKey(), NO_ARGS, null);
   }

   public final void beginTransaction() {
      this.database.beginTransaction();
   }

   public final void endTransaction() {
      this.database.endTransaction();
   }

   public final void execSql(String sql) {
      this.database.execSQL(sql);
   }

   @Override
   public final void close() {
      this.database.close();
   }

   public final void insertOrReplace(Object[] args) {
      // The args fill the two placeholders in order, key first and then long_value, and a row with
      // an existing key is replaced.
      this.database.execSQL("INSERT OR REPLACE INTO `Preference` (`key`, `long_value`) VALUES (@key, @long_value)", args);
   }

   public final String getPath() {
      return this.database.getPath();
   }

   public final Cursor rawQuery(String sql) {
      // Raw SQL goes through the same factory path, wrapped as a CommandResult callback.
      return this.query(new CommandResult(sql));
   }

   public final void setTransactionSuccessful() {
      this.database.setTransactionSuccessful();
   }

   // Hands the compiled query to the callback so it can bind its arguments.
   public static final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
      public final SessionCallback callback;

      public QueryCursorFactory(SessionCallback callback) {
         this.callback = callback;
      }

      @Override
      public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
         // Binding happens before the cursor exists; SQLiteCursor runs the query only when it is
         // first read, so values bound here are used.
         this.callback.deliver(new ProgramBinder(query));
         return new SQLiteCursor(driver, editTable, query);
      }
   }
}
