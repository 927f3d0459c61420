/*
 * Builds an editable form with one entry per column of a table and inserts the entered values as a
 * new row. onCreate opens the shared database, reads the table's column info and takes column
 * names and types from the intent. It turns each column into a FileSnapshot seeded with the
 * column's default or with text saved across recreation, and RowInsertAdapter shows and edits
 * these. The add card turns the adapter's edited rows into ContentValues and inserts them, showing
 * a check and handing off to RowInsertFinisher on success or an error card otherwise. When the
 * adapter reports a position, onPositionSelected opens a file chooser and onActivityResult loads
 * the chosen file as blob bytes into that row.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;
import com.google.android.gms.ads.AdView;

import db.Logger;
import app.filebrowser.DatabaseManager;
import app.filebrowser.FileSnapshot;
import app.filebrowser.MainActivity;
import app.filebrowser.RowInsertFinisher;
import app.filebrowser.SqliteMasterHelper;
import app.util.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RowDisplayForInsert extends androidx.appcompat.app.AppCompatActivity implements RowInsertAdapter.PositionListener {
 public DatabaseManager database = null;
 public RecyclerView recyclerView = null;
 public ArrayList<FileSnapshot> rows = new ArrayList<>();
 /**
  * Per-column maps from tryGetTableInfo, read by index alongside rowTypes, so both must list the
  * columns in the same order.
  */
 public ArrayList<HashMap<String, String>> columnInfo = null;
 public ArrayList<String> columnNames;
 public ArrayList<Integer> rowTypes;
 public String tableName = null;
 public RowInsertAdapter adapter;
 /**
  * Row waiting for a picked file; set by onPositionSelected and read in onActivityResult.
  */
 public int selectedRow  = -1;
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  ThemeHelper.applyTheme(this);
  setContentView(R.layout.activity_row_insert);
// custom ActionBar
  androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
  actionBar.setDisplayShowCustomEnabled(true);
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  actionBar.setElevation(0.0f);
  LayoutInflater inflater = getLayoutInflater();
  ViewGroup actionBarView = (ViewGroup) inflater.inflate(R.layout.actionbar_rowdisplayforinsert,
   null);
  actionBar.setCustomView(actionBarView);
  database = MainActivity.openSharedDatabase(this, getIntent().getStringExtra("DBPATH"));
  if (database == null) {
   Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. " +
    "Click again to reopen the database. I do not know why, tried hard to find it. " +
    "Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
   finish();
   return;
  }
  tableName = getIntent().getStringExtra("TBLNAME");
  if (tableName == null) {
   Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. " +
    "Click again to reopen the database. I do not know why, tried hard to find it. " +
    "Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
   finish();
   return;
  }
  recyclerView = (RecyclerView) findViewById(R.id.rclViewRowForInsert);
  columnInfo = database.tryGetTableInfo(tableName);
  columnNames = getIntent().getStringArrayListExtra("CURRENT_COLNAMES");
  rowTypes = getIntent().getIntegerArrayListExtra("CURRENT_ROWTYPES");
  // The ad is shown only for tables with fewer than five columns, and only in the free version.
  if (columnNames.size() < 5) {
   // load and show ad
   AdView mAdView = (AdView) findViewById(R.id.adViewSqliteAddNewRow);
   boolean isFreeVersion = SqliteMasterHelper.isFreeVersion(getApplicationContext());
   if (isFreeVersion) {
    com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
    com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();
    mAdView.setVisibility(View.VISIBLE);
    mAdView.loadAd(adRequest);
   }
  }
  TextView txtSubtitle = (TextView)findViewById(R.id.rowdisplayforinsert_subtitle_text);
  txtSubtitle.setText(tableName);
  boolean bHasBlob = false;
  // Each FileSnapshot's fields are reused: hash holds the column name, size the Cursor field type,
  // compressed whether the column has a default, label that default, name the entered text,
  // content blob bytes, and modified an explicit NULL.
  for (int i = 0; i < rowTypes.size(); ++i) {
   final HashMap<String, String> colInfo = columnInfo.get(i);
   FileSnapshot row = new FileSnapshot();
   row.hash = colInfo.get("COL_NAME");
   row.size = rowTypes.get(i);
   String dflt = colInfo.get("COL_dflt_has");
   if (dflt.equals("true")) {
    row.compressed = true;
    row.label = colInfo.get("COL_dflt");
   } else {
    row.compressed = false;
   }
   if (row.size == Cursor.FIELD_TYPE_NULL) {
    row.name = "null";
    String savedValue = "null";
    // After recreation the saved text wins; the key is the column name, and a missing key keeps
    // "null".
    if (savedInstanceState != null) {
     savedValue = savedInstanceState.getString(row.hash, "null");
    }
    row.name = savedValue;
   } else if (row.size == Cursor.FIELD_TYPE_BLOB){
    row.content = null;
    if (dflt.equals("true")) {
     // A blob default is stored as the bytes of its text in the platform default charset.
     row.content = row.label.getBytes();
    }
    bHasBlob = true;
   } else {
    row.content = null;
    row.name = "";
    // set default value of the column in the newly created row
    if (dflt.equals("true")) {
     // A default of NULL, in any letter case, sets modified so the insert writes NULL; for
     // non-string types the label is emptied so the field shows blank, while a string column shows
     // the text.
     if (row.label.toLowerCase().equals("null")) {
      if (row.size != Cursor.FIELD_TYPE_STRING)
       row.label = "";
      row.modified = true;
     }
     row.name = row.label;
    }
    String savedValue = row.name;
    if (savedInstanceState != null) {
     savedValue = savedInstanceState.getString(row.hash, savedValue);
    }
    row.name = savedValue;
   }
   String notnull = colInfo.get("COL_notnull"); // nullable = "0"
   notnull.equals("0");
   rows.add(row);
  }
  if (bHasBlob) {
   // this may take time to populate the blob
   // let us disable rotation, so that activity is not recreated, while user is exploring the file
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
  }
  // mode 1 = insert
  adapter = new RowInsertAdapter(this, this,
   rows, columnNames, rowTypes, columnInfo, 1, tableName, database);
  LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
  recyclerView.setLayoutManager(manager);
  recyclerView.setAdapter(adapter);
  adapter.notifyDataSetChanged();
  final CardView cardSave = (CardView) findViewById(R.id.cardRowInsertAdd);
  cardSave.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    int numRows = rows.size();
    ArrayList<FileSnapshot> currents = adapter.editableRows;
    final ContentValues values = new ContentValues();
    String columnsValues = "";
    // Loops over rows.size() but reads the adapter's editableRows, so the two lists must be the
    // same length.
    for (int i = 0; i < numRows; ++i) {
     final FileSnapshot row = currents.get(i);
     // Column names are wrapped in double quotes so names with spaces or keywords work as
     // identifiers.
     String colName = "\"" + row.hash + "\"";
     // An explicit NULL wins over any typed text.
     if (row.modified) {
      values.putNull(colName);
     } else {
      // A column whose text still equals its default is left out, so SQLite fills in its own
      // DEFAULT; for example, default 0 with the field still showing 0 adds nothing to values.
      if (row.compressed && row.label.equals(row.name))
       continue;
      if (row.size == Cursor.FIELD_TYPE_STRING) {
       values.put(colName, row.name);
       // columnsValues is only used in the error log; NULLs and blobs are not added to it.
       columnsValues += colName + "=" + row.name + " ";
      } else if (row.size == Cursor.FIELD_TYPE_INTEGER) {
       // Empty text or the word null gives NULL; any other text is passed as a string, and
       // SQLite's column affinity decides how it is stored, so "12" in an INTEGER column becomes
       // the integer 12.
       if (row.name == null || row.name.equals("") || row.name.equals("null")) {
        values.putNull(colName);
       } else {
        values.put(colName, row.name);
        columnsValues += colName + "=" + row.name + " ";
       }
      } else if (row.size == Cursor.FIELD_TYPE_FLOAT) {
       if (row.name == null || row.name.equals("") || row.name.equals("null")) {
        values.putNull(colName);
       } else {
        values.put(colName, row.name);
        columnsValues += colName + "=" + row.name + " ";
       }
      } else if (row.size == Cursor.FIELD_TYPE_NULL) {
       values.putNull(colName);
      } else if (row.size == Cursor.FIELD_TYPE_BLOB) {
       if (row.content == null) {
        values.putNull(colName);
       } else {
        values.put(colName, row.content);
       }
      }
     }
    }
    try {
     // The table name is single-quoted with embedded quotes doubled, so my'table becomes
     // 'my''table'; a result of -1 is treated as a failed insert.
     long result = database.insertRow("'" + tableName.replace("'", "''") + "'", values);
     if (result != -1) {
      SolveVel checkBox = (SolveVel) findViewById(R.id.checkRowAdd);
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(true);
      // The 800 ms delay lets the check mark show before RowInsertFinisher runs.
      checkBox.postDelayed(new RowInsertFinisher(RowDisplayForInsert.this), 800);
     } else {
      showError("Could not add the row! Error: " + result);
      Logger.log("Error details in insert: table=" + tableName + " columns values= " + columnsValues  + " error: " + result);
     }
    } catch (Exception e) {
     showError("Could not add the row! Error: " + e.getLocalizedMessage());
     Logger.log("Error details in insert: table=" + tableName + " columns values= " + columnsValues  + " error: " + e.getLocalizedMessage());
    }
   }
  });
 }
 /**
  * Each call re-shows the error card and rebinds its buttons, so the email button sends the latest
  * error text.
  */
 public void showError(final String error) {
  final CardView cardError = (CardView) findViewById(R.id.cardError);
  cardError.setVisibility(View.VISIBLE);
  TextView tv = (TextView)findViewById(R.id.tsError);
  tv.setText(error);
  CardView cardHide = (CardView) findViewById(R.id.cardHideError);
  cardHide.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    cardError.setVisibility(View.GONE);
   }
  });
  CardView cardEmailError = (CardView) findViewById(R.id.cardEmailError);
  cardEmailError.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    SqliteMasterHelper.sendLogEmail(error, RowDisplayForInsert.this);
   }
  });
 }
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  // The Up button goes through onBackPressed for the same finish animation; super is still called
  // afterwards.
  if (item.getItemId() == android.R.id.home) {
   onBackPressed();
  }
  return super.onOptionsItemSelected(item);
 }
 @Override
 public void onBackPressed()
 {
  finish();
  overridePendingTransition(R.anim.slide_in_left,
   R.anim.alpha_1_0);
 }
 @Override
 public void onPositionSelected(int row) {
  // remember the row that receives the picked file
  selectedRow = row;
  // Request code 2 ties the picked path back to onActivityResult; the chooser opens at external
  // storage with every file type allowed.
  Intent intent = new Intent(this, DisplayFileExplorer.class);
  ArrayList<String> params = new ArrayList<String>();
  params.add("*.*");
  intent.putStringArrayListExtra("filetypes", params);
  intent.putExtra("message", "[ Select file ]");
  String rootpath = Environment.getExternalStorageDirectory().getPath();
  intent.putExtra("rootpath", rootpath);
  startActivityForResult(intent, 2);
 }
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
   try {
    String result = data.getStringExtra("path");
    // The whole file is read into memory, so a large file can end in OutOfMemoryError, which is
    // reported on the error card like other failures.
    byte[] contents = SqliteMasterHelper.readFileBytes(result);
    adapter.setBlobValue(selectedRow, contents);
    adapter.notifyItemChanged(selectedRow);
   }
   catch (OutOfMemoryError e)
   {
    showError("Not enough memory. Error-" + e.getLocalizedMessage());
   }
   catch (Exception e) {
    showError("An error encountered. If you think this is some bug in my code, you can email me " +
     "with details, I will fix it ASAP. Error-" + e.getLocalizedMessage());
   }
  }
 }
 @Override
 public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  try {
   // what is displayed on the screen
   int numRows = rows.size();
   // Values are keyed by column name for onCreate to restore; blob columns, NULL-flagged rows and
   // null text are saved as "", so blob contents are not kept. If onCreate returned early, adapter
   // is null and the catch ends saving with nothing stored.
   ArrayList<FileSnapshot> currents = adapter.editableRows;
   String savedValue = "";
   for (int i = 0; i < numRows; ++i) {
    final FileSnapshot row = currents.get(i);
    if (row.size == Cursor.FIELD_TYPE_BLOB || row.modified || row.name == null)
     savedValue = "";
    else
     savedValue = row.name;
    outState.putString(row.hash, savedValue);
   }
  } catch (Exception e)
  {
   // nothing to save
  }
 }
}
