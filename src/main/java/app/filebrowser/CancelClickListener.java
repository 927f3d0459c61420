/*
 * Cancels the dialog that calls it, whichever button was pressed.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
