/*
 * First step in finishing the new-database dialog. It switches to the UI thread, hides the soft
 * keyboard for the dialog's focused view, and then posts OpenFileTask, which registers the new
 * file and dismisses the dialog.
 */
package app.filebrowser;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class HideKeyboardTask implements Runnable {
    public final NewDatabaseDialog dialog;

    public HideKeyboardTask(NewDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide the soft keyboard, then open the file after a short delay
                Handler handler = new Handler();
                Context context = dialog.getActivity();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = dialog.getDialog().getCurrentFocus();
                // With nothing focused there is no window token, so hiding is skipped and only the
                // delayed open is posted.
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                handler.postDelayed(new OpenFileTask(dialog), 1000L);
            }
        });
    }
}
