/*
 * Turns the back key on the delete sheet into a cancel request.
 */
package app.bottomsheet;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DismissKeyListener implements DialogInterface.OnKeyListener {
    public final DeleteFilesSheet sheet;

    // cancels the running deletion when the back key is released
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Action 1 is ACTION_UP and key 4 is KEYCODE_BACK. Returning true consumes that release;
        // the key-down and all other keys go on to the dialog's normal handling.
        boolean handled = true;
        if (event.getAction() == 1 && keyCode == 4) {
            sheet.cancelDeletion();
        } else {
            handled = false;
        }

        return handled;
    }

    public DismissKeyListener(DeleteFilesSheet sheet) {
        this.sheet = sheet;
    }
}
