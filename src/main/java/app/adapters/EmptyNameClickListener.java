/*
 * Wired to the dialog's overwrite text, so it runs after ZipOkClickListener has found a name
 * clash. It skips the existence check and calls startZip with the typed name plus ".zip".
 */
package app.adapters;

import android.view.View;

/**
 * Starts zipping with the typed name, overwriting an existing file.
 */
public final class EmptyNameClickListener implements View.OnClickListener {
    public final ZipFileDialog dialog;

    public EmptyNameClickListener(final ZipFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        final String name = this.dialog.nameInput.getText().toString();

        // An empty field shows an error instead of starting a task. A name of "a" becomes "a.zip".
        if (name.equals("")) {
            this.dialog.showError("Empty name, Please provide a valid name");
            return;
        }

        final String fullName = name + ".zip";

        this.dialog.startZip(this.dialog.items,
                this.dialog.parentItem, fullName);
    }
}
