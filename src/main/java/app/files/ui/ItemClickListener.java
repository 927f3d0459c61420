package app.files.ui;

import android.view.View;

import app.model.FileItem;

/**
 * Opens the item menu for a FileListAdapter2 row unless helper.isBlocked() reports true.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final FileListAdapter2 adapter;

    @Override
    public final void onClick(View view) {
        // When this returns true the click is ignored.
        if (this.adapter.helper.isBlocked()) {
            return;
        }
        FileItem fileModel = (FileItem) view.getTag();
        this.adapter.listener.onItemMenuClick(fileModel, view);
    }

    public ItemClickListener(FileListAdapter2 fileListAdapter2) {
        this.adapter = fileListAdapter2;
    }
}
