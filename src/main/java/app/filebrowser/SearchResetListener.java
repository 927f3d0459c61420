/*
 * Resets the database display's table list by filtering it with an empty string.
 */
package app.filebrowser;

import android.view.View;

import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

public final class SearchResetListener implements View.OnClickListener {
	public final DataBaseDisplay display;

	public SearchResetListener(DataBaseDisplay display) {
		this.display = display;
	}

	public void onClick(View v) {
		display.filterTables("");
	}

}
