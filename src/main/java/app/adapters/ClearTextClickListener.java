/*
 * Clears the owning ZipFileDialog's name field when the view is clicked, by setting its text to
 * the empty string.
 */
package app.adapters;

import android.view.View;

public final class ClearTextClickListener implements View.OnClickListener
{
    public final ZipFileDialog dialog;

    public ClearTextClickListener(ZipFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.nameInput.setText("");
    }
}
