/*
 * Restores the ZipFileDialog name field from the item fixed at construction, which onConnectResult
 * passes as the first selected item. setNameFromItem strips a file's extension.
 */
package app.adapters;

import android.view.View;

import app.model.FileItem;

public final class OldNameClickListener implements View.OnClickListener {
    public final ZipFileDialog dialog;
    public final FileItem item;

    public OldNameClickListener(final ZipFileDialog dialog, final FileItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        this.dialog.setNameFromItem(this.item);
    }
}
