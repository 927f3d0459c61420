/*
 * Passes the FileItem from the tapped view's tag, together with the view itself, to the adapter's
 * selectionListener.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

/**
 * Opens the item menu for a FileListAdapter row unless itemSizeHelper.isBlocked() reports true.
 */
public final class AdapterItemClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;

    @Override
    public final void onClick(View view) {
        // While blocked, the tap is dropped with no feedback.
        if (this.adapter.itemSizeHelper.isBlocked()) {
            return;
        }
        FileItem fileModel = (FileItem) view.getTag();
        this.adapter.selectionListener.onItemMenuClick(fileModel, view);
    }

    public AdapterItemClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }
}
