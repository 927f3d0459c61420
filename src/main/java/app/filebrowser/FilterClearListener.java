/*
 * Empties the table filter field. When autoSearch is off, it also applies the empty filter
 * directly, because the text watcher only filters while autoSearch is on.
 */
package app.filebrowser;

import android.view.View;
import android.widget.EditText;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

public final class FilterClearListener implements View.OnClickListener {
	public final TableDisplay tableDisplay;

	public FilterClearListener(TableDisplay tableDisplay) {
		this.tableDisplay = tableDisplay;
	}

	public void onClick(View v) {
		EditText et = (EditText) tableDisplay.findViewById(R.id.edttblfilter_val1);
		et.setText("");

		if(!tableDisplay.autoSearch)
			tableDisplay.applyFilter("");
	}

}
