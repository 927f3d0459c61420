/*
 * Closes the table-creation screen. It hides the soft keyboard if a view has focus, returns
 * RESULT_OK to the activity that started it, finishes and plays a slide-in-left transition.
 */
package app.filebrowser;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.TableCreate;

public final class TableCreateFinisher implements Runnable {
	public final TableCreate activity;

	public TableCreateFinisher(TableCreate activity) {
		this.activity = activity;
	}

	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		// The result is set before finish so that the caller receives RESULT_OK.
		activity.setResult(TableCreate.RESULT_OK);
		activity.finish();
  		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	}
}
