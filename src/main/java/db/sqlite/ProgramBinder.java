/*
 * Exposes a compiled SQLiteProgram as a Session, and each bind call forwards to the program.
 * Indices follow SQLite's convention and start at 1. close releases the compiled program, after
 * which it cannot be bound again.
 */
package db.sqlite;

import android.database.sqlite.SQLiteProgram;

import app.listener.Session;

public class ProgramBinder implements Session {
   public final SQLiteProgram program;

   public ProgramBinder(SQLiteProgram program) {
      this.program = program;
   }

   public final void bindBlob(int index, byte[] value) {
      this.program.bindBlob(index, value);
   }

   public final void bindDouble(int index, double value) {
      this.program.bindDouble(index, value);
   }

   public final void bindLong(int index, long value) {
      this.program.bindLong(index, value);
   }

   public final void bindNull(int index) {
      this.program.bindNull(index);
   }

   public final void bindString(int index, String value) {
      this.program.bindString(index, value);
   }

   @Override
   public final void close() {
      this.program.close();
   }
}
