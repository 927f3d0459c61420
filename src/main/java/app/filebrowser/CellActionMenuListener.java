/*
 * Handles the popup menu of one editable cell, choosing the action by the clicked item's title
 * text. Each branch works on the cell's EditText through the host adapter and sets the modified
 * flag of a row record, whose index is read from a view tag. Clear the cell saves the current text
 * in the host's editedValues map under that index, and Undo clear later reads it back. The other
 * items copy the text to the clipboard, write null, restore the default label, or insert the
 * current date or time in a fixed pattern.
 */
package app.filebrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.quarelia.sqlite.sqlitemasterpro2.RowInsertAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CellActionMenuListener implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Adapter that owns the row records, the editedValues map and setTextAndShowKeyboard, and
	 * supplies the activity used for the clipboard and toast.
	 */
	public final RowInsertAdapter host;
	public final View anchorView;
	public final EditText hostEditText;
	public final FileSnapshot preset;

	public CellActionMenuListener(RowInsertAdapter host,
						   View anchorView,
						   EditText hostEditText,
						   FileSnapshot preset) {
		this.host = host;
		this.anchorView = anchorView;
		this.hostEditText = hostEditText;
		this.preset = preset;
	}

	public boolean onMenuItemClick(MenuItem item) {
		final String s = item.getTitle().toString();
		if (s.equals("Clear the cell")) {
			// The anchor view's tag holds the row index. The current text is saved under that
			// index so Undo clear can bring it back, and modified is reset to false.
			int i1 = (int) (anchorView.getTag());
			host.editableRows.get(i1).modified = false;
			hostEditText.setEnabled(true);
			host.editedValues.put(
					i1,
					hostEditText.getText().toString());
			host.setTextAndShowKeyboard(hostEditText, "");
		} else if (s.equals("Copy in Clipboard")) {
			Context activity = host.activity;
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("sqlitemaster",
					hostEditText.getText().toString());
			clipboard.setPrimaryClip(clip);
			Toast.makeText(host.activity.getApplicationContext(), "Cell has been copied to clipboard", Toast.LENGTH_LONG).show();
		} else if (s.equals("Undo clear")) {
			int i1 = (int) (anchorView.getTag());
			// Nothing happens unless Clear the cell has saved text for this index.
			if (host.editedValues.containsKey(i1)) {
				preset.modified = false;
				hostEditText.setEnabled(true);
				host.setTextAndShowKeyboard(
						hostEditText,
						host.editedValues.get(i1));
			}
		} else if (s.equals("Set null")) {
			// Here the row index comes from the EditText's own tag. The field is disabled so the
			// literal null text cannot be typed over until Clear the cell or Undo clear enables it
			// again.
			int i1 = (int) (hostEditText.getTag());
			FileSnapshot preset = host.editableRows.get(i1);
			hostEditText.setText("null");
			hostEditText.setEnabled(false);
			preset.modified = true;
		} else if (s.equals("yyyyMMdd")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("ddMMyyyy")) {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("hhmm")) {
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy-MM-dd")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy-MM-dd HH:mm:ss")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy-MM-dd HH:mm:ss am/pm")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy/MM/dd")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy/MM/dd HH:mm:ss")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("yyyy/MM/dd HH:mm:ss am/pm")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
			String dateStr = sdf.format(new Date());
			host.setTextAndShowKeyboard(hostEditText, dateStr);
		} else if (s.equals("Set Default")) {
			int i1 = (int) (hostEditText.getTag());
			FileSnapshot preset =
					host.editableRows.get(i1);
			preset.modified = false;
			// A default label of null, in any letter case, counts as a modified value, just as Set
			// null does.
			if (preset.label.toLowerCase().equals("null"))
				preset.modified = true;

			hostEditText.setText(preset.label);
		}

		return true;
	}
}
