/*
 * Click listener holding an SmbNodeDialog and a fixed string; on tap it replaces the serverEdit
 * text with that string and places the cursor after it.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SetTextAndFocusListener implements View.OnClickListener {
    public final String text;
    public final SmbNodeDialog dialog;

    public SetTextAndFocusListener(SmbNodeDialog dialog, String str) {
        this.dialog = dialog;
        this.text = str;
    }

    @Override
    public final void onClick(View view) {
        SmbNodeDialog dialog2 = this.dialog;
        String str = this.text;
        dialog2.serverEdit.setText(str);
        Activity activity = dialog2.getActivity();
        View serverView = dialog2.serverEdit;
        // The keyboard is shown with SHOW_FORCED only when requestFocus succeeds, while the cursor
        // move at the end happens regardless.
        if (serverView.requestFocus()) {
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(serverView, InputMethodManager.SHOW_FORCED);
        }
        dialog2.moveCursorToEnd(dialog2.serverEdit);
    }
}
