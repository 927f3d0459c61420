/*
 * Runs a SQL query in the background and writes its rows to a delimited text file, then reports to
 * the ExportData screen. doInBackground opens a cursor with a window size from settings, reads
 * rows in pages of at most 5000, writes an optional header line and one line per row, and has the
 * media scanner index the file. Failures are stored in error rather than thrown, and every path
 * returns the same marker. onPostExecute then shows either the error in a dialog or the exported
 * count as a tappable message. All fields must be set before the task runs.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarelia.filex.R;

import app.filebrowser.DatabaseManager;
import app.filebrowser.ExportResultClickListener;
import app.filebrowser.FileSnapshot;
import app.filebrowser.QueryResult;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public final class ExportTask extends AsyncTask {
   public String query;
   public DatabaseManager queryRunner;
   public FileItem exportFile;
   /**
    * The two characters backslash and t stand for a tab; any other text is used as given.
    */
   public String delimiter;
   /**
    * Only the exact text "Append to file" appends; any other value overwrites the file.
    */
   public String writeMode;
   public boolean writeHeader;
   /**
    * Placed around every type-3 cell; a single or double quote also gets escaped inside the value.
    */
   public String quoteChar;
   public Context context;
   /**
    * Stays null on success; onPostExecute picks its message from this.
    */
   public Exception error = null;
   public ExportHost host = null;
   /**
    * Set to the row count only when the whole export succeeds.
    */
   public int totalQueryRecords = 0;

   @Override
   public final Object doInBackground(Object[] params) {
      if(this.delimiter.equals("\\t")) {
         this.delimiter = "\t";
      }

      // The mode decides both how the stream opens and whether a header is skipped below.
      boolean append = this.writeMode.equals("Append to file");
      int count;
      Cursor cursor = null;
      try {
         int windowSize = SqliteMasterHelper.getCursorWindowSizeValue(this.context);
         cursor = this.queryRunner.queryWithWindow(this.query, windowSize);
         if(cursor == null) {
            // A null cursor is reported with an empty message.
            this.error = new Exception("");
            return "PostExecute";
         }

         count = cursor.getCount();
         // An empty result is an error, and the file is never opened.
         if(count == 0) {
            this.error = new Exception("0 rows, No rows to export while executing query: " + this.query);
            cursor.close();
            return "PostExecute";
         }
      } catch (SQLiteBlobTooBigException e) {
         // A row too large for the cursor window gets a hint to change the window size in
         // settings.
         this.error = new Exception("Error encountered- " + e.getLocalizedMessage() + ". Please go to settings and set appropriate cursor window size.");
         if(cursor != null) {
            cursor.close();
         }
         return "PostExecute";
      } catch (Exception e) {
         this.error = new Exception("Error encountered- " + e.getLocalizedMessage());
         if(cursor != null) {
            cursor.close();
         }
         return "PostExecute";
      }

      try {
         File file = new File(this.exportFile.getId2());
         // Appending to a file that already has content adds no second header; an overwritten
         // file starts afresh and gets one.
         if(append && file.exists() && file.length() > 0L) {
            this.writeHeader = false;
         }

         // Opening the stream creates the file if needed or, without append, truncates it.
         FileOutputStream stream = new FileOutputStream(file, append);
         OutputStreamWriter writer = new OutputStreamWriter(stream);
         // Rows are read and written in pages of at most 5000.
         int start = 0;
         int end = 5000;
         if(count < 5000) {
            end = count;
         }

         int page = 0;
         int remaining;
         // Example with count 12000: pages cover 0 to 5000, 5000 to 10000, then 10000 to 12000.
         // After the last page remaining is 0, so end stays 12000, start equals end and the loop
         // stops. With count 3000 a single page runs.
         for(; start != end; start = end, end = remaining > 5000 ? end + 5000 : remaining + end) {
            QueryResult result;
            try {
               // end - 1 is the last row index in the current page.
               result = this.queryRunner.readCursorRows(cursor, start, end - 1);
               // A missing page aborts; the streams close and any lines already written stay in
               // the file.
               if(result == null || (ArrayList)result.rows == null) {
                  this.error = new Exception("Some error, sql result is empty for some reason while executing query: " + this.query);
                  writer.close();
                  stream.close();
                  return "PostExecute";
               }
            } catch (SQLiteBlobTooBigException e) {
               this.error = new Exception("Error encountered- " + e.getLocalizedMessage() + ". Please go to settings and set appropriate cursor window size." + this.query);
               writer.close();
               stream.close();
               return "PostExecute";
            } catch (Exception e) {
               this.error = new Exception("Some error - " + e.getLocalizedMessage());
               writer.close();
               stream.close();
               return "PostExecute";
            }

            int rowCount = ((ArrayList)result.rows).size();
            // The column count is taken from the page's first row; zero columns aborts the export.
            int columnCount = ((ArrayList)((ArrayList)result.rows).get(0)).size();
            if(columnCount == 0) {
               this.error = new Exception("0 columns found in export, Error while executing query: " + this.query);
               writer.close();
               stream.close();
               return "PostExecute";
            }

            // The header is written once, on the first page only.
            if(page == 0 && this.writeHeader) {
               String line = "";
               for(int column = 0; column < columnCount; column++) {
                  if(column != 0) {
                     line = line + this.delimiter + (String)((ArrayList)result.columnNames).get(column);
                  } else {
                     line = line + (String)((ArrayList)result.columnNames).get(column);
                  }
               }

               writer.append(line + "\n");
            }

            for(int row = 0; row < rowCount; row++) {
               String line = "";
               for(int column = 0; column < columnCount; column++) {
                  FileSnapshot cell = (FileSnapshot)((ArrayList)((ArrayList)result.rows).get(row)).get(column);
                  String value;
                  // Type code 3 cells are quoted; with quote " and delimiter ",", the value a"b,c
                  // becomes "a\"b\,c".
                  if(((Integer)((ArrayList)((ArrayList)result.types).get(row)).get(column)).intValue() == 3) {
                     String name = cell.name;
                     if(this.quoteChar.equals("'") || this.quoteChar.equals("\"")) {
                        String escapedQuote = "\\" + this.quoteChar;
                        name = name.replace(this.quoteChar, escapedQuote);
                     }

                     // Only a one-character delimiter is escaped; longer delimiters such as "::"
                     // pass through unescaped.
                     if(!this.delimiter.isEmpty() && this.delimiter.length() == 1) {
                        String escapedDelimiter = "\\" + this.delimiter;
                        name = name.replace(this.delimiter, escapedDelimiter);
                     }

                     value = this.quoteChar + name + this.quoteChar;
                  } else if(((Integer)((ArrayList)((ArrayList)result.types).get(row)).get(column)).intValue() == 4) {
                     value = "";
                  } else {
                     value = cell.name;
                  }

                  line = column != 0 ? line + this.delimiter + value : line + value;
               }

               writer.append(line + "\n");
            }

            // The rows left after this page decide how far the next page reaches.
            remaining = count - end;
            page++;
         }

         // Asks the platform media scanner to index the written file so other apps can see it.
         MediaScannerConnection.scanFile(this.context, new String[]{file.toString()}, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
         writer.close();
         stream.close();
      } catch (Exception e) {
         // Any failure in this block, including opening the file, is reported with the file's
         // display name.
         this.error = new Exception("Error writing to file " + this.exportFile.getName2() + ", Error=" + e.getLocalizedMessage());
         return "PostExecute";
      } finally {
         // Runs on every exit from the try, including the early returns inside the page loop, so
         // the cursor is always closed here.
         cursor.close();
      }

      this.totalQueryRecords = count;
      return "PostExecute";
   }

   @Override
   public final void onPostExecute(Object result) {
      // With no host attached nothing is shown; otherwise the host must be the ExportData screen.
      if(this.host != null) {
         int exportedCount = this.totalQueryRecords;
         FileItem exportFile = this.exportFile;
         Throwable error = this.error;
         ExportData exportData = (ExportData)this.host;
         ProgressBar progressBar = (ProgressBar)exportData.findViewById(R.id.progressSqliteExportBusy);
         progressBar.setVisibility(View.INVISIBLE);
         if(error != null) {
            SqliteMasterHelper.showAlertDialog("Error occured", error.getLocalizedMessage(), exportData, true);
         } else {
            String message = (new StringBuilder()).append("Successfully exported ").append(exportedCount).append(" records into ").append(exportFile.getName2()).append(". Click here to view this file.").toString();
            LinearLayout llErrorMsg = (LinearLayout)exportData.findViewById(R.id.llSqliteExportErrorMsg);
            llErrorMsg.setVisibility(View.VISIBLE);
            TextView txtErrorMsg = (TextView)exportData.findViewById(R.id.txtSqliteExportErrorMsg);
            txtErrorMsg.setText(message);
            // Fades in over 3 seconds and then reverses, repeating without end, so the message
            // keeps pulsing.
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(3000L);
            animation.setStartOffset(5L);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(-1);
            txtErrorMsg.startAnimation(animation);
            // Tapping the message hands the screen and the exported file to
            // ExportResultClickListener.
            ExportResultClickListener clickListener = new ExportResultClickListener(exportData, exportFile);
            llErrorMsg.setOnClickListener(clickListener);
         }
      }

   }

   /**
    * Declares no methods; onPostExecute casts the host to ExportData.
    */
   public interface ExportHost {
   }
}
