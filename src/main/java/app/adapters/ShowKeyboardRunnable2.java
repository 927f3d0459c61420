/*
 * Runnable that asks the input method manager to show the soft keyboard for a rename dialog's
 * nameEdit field. It returns early when the dialog is no longer attached to an activity.
 */
package app.adapters;

import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable2 implements Runnable {
    public final RenameDialogFragment dialog;

    public ShowKeyboardRunnable2(RenameDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) dialog.getActivity().getSystemService("input_method");
        imm.showSoftInput(dialog.nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
