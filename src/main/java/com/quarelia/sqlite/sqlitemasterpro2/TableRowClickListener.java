/*
 * When a row's info area is clicked, marks that row selected in the display's table adapter and
 * shows its name and schema, then hides the keyboard. For tables and views it also opens
 * TableDisplay with the database path, name and type. It casts the adapter's listener to
 * DataBaseDisplay, so that listener must be the display itself.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Intent;
import android.view.View;

import com.quarelia.filex.R;

import app.filebrowser.SqliteMasterHelper;

public final class TableRowClickListener 
implements View.OnClickListener  {

	  public final DatabaseListAdapter adapter;

	public TableRowClickListener(DatabaseListAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(View view) {
		final DatabaseListAdapter.DatabaseMoreListener listener = adapter.listener;
        if (null != listener) {
        	// The tag is the position set in onBindViewHolder.
        	int position = (Integer) view.getTag();
        	DataBaseDisplay display = (DataBaseDisplay) listener;
        	// Selection is written to display.tableAdapter, which can differ from the adapter held
        	// by this listener.
        	DatabaseListAdapter tableAdapter = display.tableAdapter;
        	tableAdapter.selectedIndex = position;
        	display.selectedTable = tableAdapter.getSelectedName(position);
        	display.schemaNameView.setText(display.selectedTable);
        	DatabaseListAdapter currentAdapter = display.tableAdapter;
        	String itemType = currentAdapter.getTableType(currentAdapter.selectedIndex);
        	display.showSchema(display.selectedTable, itemType, position);
        	SqliteMasterHelper.hideKeyboard(view);
        	String tableName = display.selectedTable;
        	// only tables and views can be opened for browsing
        	if (itemType.equals("table") || itemType.equals("view")) {
        		Intent intent = new Intent(display, TableDisplay.class);
        		intent.putExtra("DBPATH", display.dbPath);
        		intent.putExtra("TBLNAME", tableName);
        		intent.putExtra("ITEMTYPE", itemType);
        		// Request code 0 identifies the browse screen's result to the display.
        		display.startActivityForResult(intent, 0);
        		display.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        	}
		}
	}
	}
