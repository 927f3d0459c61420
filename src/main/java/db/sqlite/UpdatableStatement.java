/*
 * Adds executeUpdate to the binder, which runs the bound UPDATE or DELETE statement and returns
 * the number of rows it changed.
 */
package db.sqlite;

import android.database.sqlite.SQLiteStatement;

public final class UpdatableStatement extends ProgramBinder {
   public final SQLiteStatement statement;

   public UpdatableStatement(SQLiteStatement statement) {
      super(statement);
      this.statement = statement;
   }

   public final int executeUpdate() {
      return this.statement.executeUpdateDelete();
   }
}
