/*
 * Puts the title of the chosen preset menu item into the cell's EditText, and the host adapter
 * shows the keyboard.
 */
package app.filebrowser;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.quarelia.sqlite.sqlitemasterpro2.RowInsertAdapter;

public final class CellPresetMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final RowInsertAdapter host;
	public final EditText editText;

	public CellPresetMenuListener(RowInsertAdapter host, EditText editText) {
		this.host = host;
		this.editText = editText;
	}

	public boolean onMenuItemClick(MenuItem item) {
		final String s = item.getTitle().toString();
		host.setTextAndShowKeyboard(editText, s);

		// Returning true tells the popup menu that the click was handled.
		return true;
	}
}
