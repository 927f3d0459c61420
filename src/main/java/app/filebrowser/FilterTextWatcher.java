/*
 * Applies the edited text as the table display's filter after every change, but only while
 * autoSearch is on. The callbacks before and during a change do nothing.
 */
package app.filebrowser;

import android.text.Editable;
import android.text.TextWatcher;

import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

public final class FilterTextWatcher implements TextWatcher {
	public final TableDisplay tableDisplay;

	public FilterTextWatcher(TableDisplay tableDisplay) {
		this.tableDisplay = tableDisplay;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	public void afterTextChanged(Editable s) {
		if(tableDisplay.autoSearch) {
			tableDisplay.applyFilter(s.toString());
		}
	}
}
