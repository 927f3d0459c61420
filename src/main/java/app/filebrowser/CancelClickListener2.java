/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class CancelClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
