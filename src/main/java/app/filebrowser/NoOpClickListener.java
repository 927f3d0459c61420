/*
 * Dialog click listener with an empty onClick, for buttons that need no action.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
