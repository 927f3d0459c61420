/*
 * Closes the row-insert screen. It hides the soft keyboard from the focused view, reports
 * RESULT_OK to the caller, finishes the activity and plays a slide-in-left transition.
 */
package app.filebrowser;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.RowDisplayForInsert;

public final class RowInsertFinisher implements Runnable {
	public final RowDisplayForInsert activity;

	public RowInsertFinisher(RowDisplayForInsert activity) {
		this.activity = activity;
	}

	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When no view has focus there is no window token to hide the keyboard from, so this step
		// is skipped.
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}

		activity.setResult(RowDisplayForInsert.RESULT_OK);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	}
}
