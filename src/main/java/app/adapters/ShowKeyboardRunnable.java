/*
 * Asks the input method manager to show the soft keyboard for the ZipFileDialog's name field.
 */
package app.adapters;

import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable
{
    public final ZipFileDialog dialog;

    public ShowKeyboardRunnable(ZipFileDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void run() {
        // The dialog may already be detached when this runs, and without an activity no input
        // method manager can be fetched.
        if (dialog.getActivity() == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) dialog.getActivity().getSystemService("input_method");
        mgr.showSoftInput(dialog.nameInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
