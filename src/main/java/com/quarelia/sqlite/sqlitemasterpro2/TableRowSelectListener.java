/*
 * When the schema icon is clicked, selects the row and shows its schema. It performs the same
 * steps as TableRowClickListener except updating the name label, hiding the keyboard and opening
 * the table. The adapter's listener must be the DataBaseDisplay, since it is cast to that type.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;

public final class TableRowSelectListener 
implements View.OnClickListener {

	public final DatabaseListAdapter adapter;

	public TableRowSelectListener(DatabaseListAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(View view) {
		final DatabaseListAdapter.DatabaseMoreListener listener = adapter.listener;
        if (null != listener) {
        	// The tag is the position set in onBindViewHolder.
        	int position = (Integer) view.getTag();
        	DataBaseDisplay display = (DataBaseDisplay) listener;
        	DatabaseListAdapter tableAdapter = display.tableAdapter;
        	tableAdapter.selectedIndex = position;
        	display.selectedTable = tableAdapter.getSelectedName(position);
        	DatabaseListAdapter currentAdapter = display.tableAdapter;
        	String itemType = currentAdapter.getTableType(currentAdapter.selectedIndex);
        	display.showSchema(display.selectedTable, itemType, position);
		}
		
	}
}
