/*
 * Dialog button listener that cancels the clicked dialog, whichever button was pressed.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Cancelling, unlike dismissing, also runs any cancel listener set on the dialog.
		dialog.cancel();
	}
}
