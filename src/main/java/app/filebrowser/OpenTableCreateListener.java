/*
 * Opens the TableCreate activity for the database at the display's dbPath, which is passed as the
 * DBPATH extra. Request code 2 lets the display tell this result apart from others.
 */
package app.filebrowser;

import android.content.Intent;
import android.view.View;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;
import com.quarelia.sqlite.sqlitemasterpro2.TableCreate;

import java.util.Objects;

public final class OpenTableCreateListener implements View.OnClickListener {
	public final DataBaseDisplay display;

	public OpenTableCreateListener(DataBaseDisplay display) {
		this.display = display;
	}

	public void onClick(View v) {
		Objects.requireNonNull(display);
		Intent intent = new Intent(display, TableCreate.class);
		String fp = display.dbPath;
		intent.putExtra("DBPATH", fp);
  		display.startActivityForResult(intent, 2);
  		// The transition is set right after the launch so that it applies to this activity change.
  		display.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	}
}
