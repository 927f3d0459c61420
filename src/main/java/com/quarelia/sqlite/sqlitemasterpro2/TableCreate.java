/*
 * Lets the user define a new table: a name field plus a list of column definitions shown through
 * ColumnAdapter. Each column is a string map keyed COL_ID, COL_NAME, COL_TYPE, COL_notnull,
 * COL_dflt and COL_pk. Both the create button and the SQL button run validate and then
 * buildCreateSql. Create executes the statement on the shared database and, on success, plays a
 * check animation before TableCreateFinisher runs. SQL hands the statement to QueryMaker instead.
 * The column list survives recreation as a count plus one serialized map per index, and every
 * error is shown through showError.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.DatabaseManager;
import app.filebrowser.MainActivity;
import app.filebrowser.SqliteMasterHelper;
import app.filebrowser.TableCreateFinisher;
import app.util.ThemeHelper;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/****************************************************************************
 * TableCreate
 ****************************************************************************/
public class TableCreate
        extends androidx.appcompat.app.AppCompatActivity
        implements ColumnAdapter.ColumnHost {

    /* Inner Classes **********************************************************/
    public final class TextSwitcherFactory
            implements ViewSwitcher.ViewFactory {
        /**
         * The TextSwitcher calls this factory for each child view it needs, so every error line is
         * red and scrolls inside its view.
         */
        @Override
        public android.view.View makeView() {
            // Inflate our view
            LayoutInflater inflater = LayoutInflater.from(TableCreate.this);
            TextView t =
                    (TextView)
                            inflater.inflate(
                                    R.layout.text_view_for_text_switcher, null);

            t.setTextColor(Color.RED);
            // The scrolling movement method lets long error messages be scrolled instead of cut
            // off.
            t.setMovementMethod(new ScrollingMovementMethod());
            return t;
        }
    }

    //--------------------------------------------------------------------------------------------
	// Data
	//--------------------------------------------------------------------------------------------

    public DatabaseManager database = null;

    /**
     * The adapter displays the column maps; validate and buildCreateSql read the columns field
     * below.
     */
    public ColumnAdapter columnAdapter = null;
    public ArrayList<HashMap<String,String>> columns = null;


    // Create a new default column.
    public HashMap<String,String> newColumn(String name) {
        HashMap<String,String> newColumn = new HashMap<String,String>();
        // The ID joins the current milliseconds with an incremented shared counter, so two columns
        // added in the same millisecond still differ, for example suffixes -4 and -5.
        newColumn.put("COL_ID", ""+System.currentTimeMillis()+"-"+(++ColumnAdapter.sharedCount));
        newColumn.put("COL_NAME", name);
        // The defaults are INTEGER, not-null "N", an empty default value and pk "N".
        // buildCreateSql only reacts to "Y" flags and non-empty defaults.
        newColumn.put("COL_TYPE", "INTEGER");
        newColumn.put("COL_notnull", "N");
        newColumn.put("COL_dflt",  "");
        newColumn.put("COL_pk", "N");
        return newColumn;
    }

    //--------------------------------------------------------------------------------------------
	// onBackPressed
	//--------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    //--------------------------------------------------------------------------------------------
	// onCreate
	//--------------------------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		//	Prepare
		super.onCreate( savedInstanceState );

		//	Apply the current theme and request the layout
        ThemeHelper.applyTheme( this );
		// The theme is applied before setContentView so the layout inflates with it.
		setContentView( R.layout.activity_tablecreate );

		//	Get a reference to the actionbar
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//	Style the actionbar
		actionBar.setElevation(0);
		LayoutInflater layoutInflater = getLayoutInflater();
		ViewGroup actionBarView = (ViewGroup) layoutInflater.inflate(R.layout.actionbar_newtable, null);
		actionBar.setCustomView(actionBarView);
		
		//	Open the database
		String dbPath = getIntent().getStringExtra("DBPATH");
		// The database path comes from the DBPATH extra. A null result ends the activity here, so
		// the rest of onCreate and every handler assume a non-null database.
		database = MainActivity.openSharedDatabase(this, dbPath);
        if(database == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }



        // Resolve theme attr: customButtonColor
        TypedValue buttonColorValue = new TypedValue ();
        getTheme().resolveAttribute (R.attr.customButtonColor, buttonColorValue, true);
		
		//	Get reference to the table creation button
        TextView createTableButton = (TextView) findViewById(R.id.txtSqliteTableCreate);


        //-------------------------------------------------------
        // SCHEMA ADAPTER
        //-------------------------------------------------------

        columns = new ArrayList<HashMap<String,String>>();

        // Restore the columns configuration.
        if(savedInstanceState != null) {
            // Restore the number of columns
            int colSize = savedInstanceState.getInt("SV_INS_SIZE", 0);
            // Restore each column
            for(int i = 0; i<colSize; i++) {
                // These keys and the index order match what onSaveInstanceState writes. A missing
                // count reads as 0, so nothing is restored.
                HashMap<String,String> temp = (HashMap<String,String>) savedInstanceState.getSerializable("SV_INS_HASHMAP_"+i);
                columns.add(temp);
            }
        }

        // Populate the initial columns if nothing is restored.
        if(columns.size() == 0) {
            // A fresh screen, or a restore with no columns, starts with a single column named
            // "ID".
            columns.add(newColumn("ID"));
        }






        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        TextSwitcher errorSwitcher = (TextSwitcher) this.findViewById(R.id.tsError);
        // The factory must be set before showError calls setText, because the switcher builds its
        // views from it.
        errorSwitcher.setFactory(new TextSwitcherFactory());


        //
		// Move the cursor to the end of the table name
		//
		final EditText edtNewTablename = (EditText) findViewById(R.id.edtNewTableName);
		// Puts the cursor after any prefilled table name.
		edtNewTablename.setSelection(edtNewTablename.getText().length());


        // Setup the recyclerview
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView columnRecyclerView = (RecyclerView) this.findViewById(R.id.rcvTableSchema);
        // The adapter is given the columns list. The add button appends to columnAdapter.columns,
        // while validation and SQL building read columns.
        columnAdapter = new ColumnAdapter(columns, this);
        columnRecyclerView.setLayoutManager(manager);
        columnRecyclerView.setAdapter(columnAdapter);
        // Refresh the column list
        columnAdapter.notifyDataSetChanged();


        findViewById(R.id.imgcreate_buttonNewCol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New columns start with an empty name, so validate rejects them until they are
                // named.
                columnAdapter.columns.add(newColumn(""));
                // Notify the adapter about the appended column
                columnAdapter.notifyItemInserted(columnAdapter.getItemCount() - 1);
            }
        });


        // Create the new table
        createTableButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate has already shown its own error message when it returns false.
                if(!validate()) {
                    return;
                }
                String createTableSql = buildCreateSql();
                DatabaseManager dbm = database;

                String status = "";
                try {
                    // execSQL throws SQLException for an invalid statement. Its message becomes
                    // status, and a non-empty status means failure.
                    dbm.database.execSQL(createTableSql);
                } catch (SQLException e) {
                    status = e.getMessage();
                }

                if (status.equals("")) {
                    // prepare the animation
                    final SolveVel anim = (SolveVel) findViewById(R.id.checkCreateTbl);
                    anim.setVisibility(View.VISIBLE);
                    // The check animation is played, and the finisher is posted on the same view
                    // 1200 ms later, so the animation can run before the finisher acts.
                    anim.setChecked(true);

                    // wait the animation ends
                    anim.postDelayed(new TableCreateFinisher(TableCreate.this), 1200);
                } else {
                    // The SQLite error text is appended to the message shown in the error card.
                    showError("Error creating new Table! Error: " + status);
                }
            }

        });

        // Keeps an activity reference for building the intent inside the anonymous listener.
        final Activity contextForIntent = this;
        // Setup the 'SQL' option, which opens the QueryMaker with the generated create statement.
        View v_SQL_imageButton = findViewById(R.id.createtable_sql);
        v_SQL_imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(validate() == false) {
                    return;
                }

                String createTableSql = buildCreateSql();

                Intent intent = new Intent(contextForIntent, QueryMaker.class);
                // QueryMaker receives the generated statement in the CURRENT_SQL extra.
                intent.putExtra("CURRENT_SQL", createTableSql);

                // The result is set, QueryMaker is started, and this screen then finishes, so back
                // navigation skips the table form.
                setResult(RESULT_OK, intent);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                finish();
            }
        });

        //------------------------------------------------------------------------------------

        // Ads

        //------------------------------------------------------------------------------------


        // Add an ad if this is a free version.
        if(SqliteMasterHelper.isFreeVersion(this.getApplicationContext())) {

            // Look up the AdView as a resource and load a request.
            AdView adView = (AdView) findViewById(R.id.adViewSqliteNewTable);
            // The ad view is shown and loaded only when the helper reports the free version.
            adView.setVisibility(View.VISIBLE);

            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            com.google.android.gms.ads.AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);

        }

    };


    //--------------------------------------------------------------------------------------------
	// onSaveInstanceState
	//--------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first so the views' own state is saved alongside the columns.
        super.onSaveInstanceState(outState);

        try {
            // If nothing, nothing.
            if (columns == null || columns.size() == 0) {
            } else {
                // saveState
                outState.putInt("SV_INS_SIZE", columns.size());

                // Each map is saved under its index so the restore loop rebuilds the same order.
                // An exception anywhere is caught and ignored, leaving whatever was already put in
                // place.
                for (int i = 0; i < columns.size(); i++) {
                    outState.putSerializable("SV_INS_HASHMAP_"+i, columns.get(i));
                }
            } // saveState
        } // try
        catch(Exception ex) {
            // Do nothing
        }
    }

    //--------------------------------------------------------------------------------------------
	// onOptionsItemSelected
	//--------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		//	Go back if the home button is tapped    
    	if( item.getItemId() == android.R.id.home )
    		onBackPressed();
    	
		return super.onOptionsItemSelected( item );
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; the home button is still handled in
        // onOptionsItemSelected.
        return true;
    }


    /**
     * This takes care of the below
     * 1. If the table name is empty
     * 2. If a column name is empty
     * 3. If duplicate column names are present
     */
    public boolean validate() {

        // Checks run in order: the table name, then for each column an empty name, then a
        // duplicate name. The first failure shows its error and returns false. For columns "ID",
        // "name", "ID", the third column fails with "Duplicate column name ID!". The set
        // comparison is case-sensitive, so "id" and "ID" both pass.
        int numberOfRows = columns.size();
        // For no duplicate column names
        final Set<String> uniqueColumnNames = new HashSet<String>();


        if (((EditText) findViewById(R.id.edtNewTableName)).getText().toString().equals("")) {
            showError( "Error: Table name is empty!");
            return false;
        }

        for (int loop = 0; loop < numberOfRows; loop++) {
            HashMap<String, String> row = columns.get(loop);

            // Empty check
            if (row.get("COL_NAME").equals("")) {
                // Returns at the first empty name, so later columns are not checked.
                showError( "Error: A column name is empty!");
                return false;
            }

            // Unique column name check
            if (!uniqueColumnNames.add(row.get("COL_NAME"))) {
                showError( "Error: Duplicate column name "+row.get("COL_NAME")+"!");
                return false;
            }

        }    // for each column loop


        return true;
    }


    public void showError(String errorText) {
        // Show the error card.
        CardView card = (CardView) findViewById(R.id.cardError);
        // The error card is made visible before the text is switched into it.
        card.setVisibility(View.VISIBLE);

        TextSwitcher errorSwitcher = (TextSwitcher) this.findViewById(R.id.tsError);
        // The slide animations are set before setText, so each new message slides in over the old
        // one.
        errorSwitcher.setInAnimation(this, R.anim.slide_in_right);
        errorSwitcher.setOutAnimation(this, R.anim.slide_out_left);


        errorSwitcher.setText(errorText);
    }


    /**
     * Builds the create table statement from the table name and the column list.
     */
    public String buildCreateSql() {
        // build your create sql
        String sql = new String();

        int numberOfRows = columns.size();
        // The table name is placed verbatim between double quotes.
        sql += "create table \"" + ((EditText) findViewById(R.id.edtNewTableName)).getText().toString() + "\" (";
        for(int pointRow = 0; pointRow < numberOfRows; pointRow ++) {
            HashMap<String,String> row = columns.get(pointRow);
            if(pointRow > 0) {
                sql += ", ";
            }
            // For table "t" with column ID INTEGER pk "Y" and column name TEXT not-null "Y"
            // default 'x', the result is: create table "t" ("ID" INTEGER Primary Key , "name" TEXT
            // Not null  default 'x').
            sql += "\""+row.get("COL_NAME")+"\"" + " " + row.get("COL_TYPE") ;
            if(row.get("COL_notnull").equals("Y")) {
                sql += " Not null ";
            }
            if(!row.get("COL_dflt").equals("")) {
                // The default value is inserted without quoting, so a text default must include
                // its own quotes.
                sql += " default " + row.get("COL_dflt");
            }
            if(row.get("COL_pk").equals("Y")) {
                // Each column flagged "Y" gets its own Primary Key clause. Any error SQLite raises
                // for the statement reaches the user through the create button's error path.
                sql += " Primary Key ";
            }
        }
        sql += ")";


        return sql;
    }

} // class
