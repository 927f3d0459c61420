/*
 * Click listener, built with an SmbNodeDialog and a preset string, that writes the string into the
 * dialog's serverEdit field and then moves the cursor to its end.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SetTextAndFocusAltListener implements View.OnClickListener {
    public final String text;
    public final SmbNodeDialog dialog;

    public SetTextAndFocusAltListener(SmbNodeDialog dialog, String str) {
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
        // The soft keyboard is forced open only if the field actually accepted focus;
        // moveCursorToEnd runs either way.
        if (serverView.requestFocus()) {
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(serverView, InputMethodManager.SHOW_FORCED);
        }
        dialog2.moveCursorToEnd(dialog2.serverEdit);
    }
}
