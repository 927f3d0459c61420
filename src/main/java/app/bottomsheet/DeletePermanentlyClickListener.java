/*
 * When the permanent-delete row is tapped, starts a DeleteTask on the sheet's items with the
 * permanent flag false.
 */
package app.bottomsheet;

import android.view.View;

public final class DeletePermanentlyClickListener implements View.OnClickListener {
    public final DeleteFilesSheet sheet;

    @Override
    public final void onClick(View view) {
        this.sheet.startDeletion(this.sheet.itemsToDelete, false);
    }

    public DeletePermanentlyClickListener(DeleteFilesSheet sheet) {

        this.sheet = sheet;
    }
}
