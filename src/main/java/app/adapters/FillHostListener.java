/*
 * Click handler that copies the owning rename dialog's hintName into its nameEdit field, then
 * passes the same value to fillNameField.
 */
package app.adapters;

import android.view.View;

public final class FillHostListener implements View.OnClickListener {

    public final RenameDialogFragment owner;

    public FillHostListener(RenameDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.nameEdit.setText(owner.hintName);
        owner.fillNameField(owner.hintName);
    }
}
