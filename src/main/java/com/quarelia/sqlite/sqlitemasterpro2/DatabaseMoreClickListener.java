/*
 * Forwards a click on a row's more icon to the adapter's current listener, passing the clicked
 * view, whose tag holds the row position; nothing happens while no listener is set.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;

public final class DatabaseMoreClickListener 
implements View.OnClickListener {

	public final DatabaseListAdapter adapter;

	public DatabaseMoreClickListener(DatabaseListAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(View view) {
		final DatabaseListAdapter.DatabaseMoreListener listener = adapter.listener;
        if (null != listener) {
            listener.showDataBaseMorePopUp(view);
		}
		
	}
}
