/*
 * Shows the path stored in the clicked view's tag in the storage fragment. If the top search field
 * has text, the fragment's suppressSearch flag is set and the field is emptied first.
 */
package app.filebrowser;

import android.view.View;
import android.widget.EditText;

import com.quarelia.filex.R;

public final class SearchFilterClickListener implements View.OnClickListener {
	public final StorageFragment fragment;

	public SearchFilterClickListener(StorageFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		final String path = (String)(v.getTag());
		try {
			EditText et = (EditText) fragment.getView().findViewById(R.id.edtStorageTopSearchFilter1);
			if(!et.getText().toString().equals("")) {
				fragment.suppressSearch = true;
				et.setText("");
			}

			fragment.showPath(path);
		} catch(Exception ex) {}
	}
}
