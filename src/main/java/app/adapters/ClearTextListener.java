/*
 * Click listener that empties the owning rename dialog's nameEdit text field whenever the attached
 * view is tapped.
 */
package app.adapters;

import android.view.View;

public final class ClearTextListener implements View.OnClickListener {
    public final RenameDialogFragment dialog;

    public ClearTextListener(RenameDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.nameEdit.setText("");
    }
}
