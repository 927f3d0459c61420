/*
 * Dialog button handler that does nothing except dismiss its own dialog.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class CancelListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
