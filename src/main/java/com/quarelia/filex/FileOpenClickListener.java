/*
 * Click handler that takes the FileItem stored as the tapped view's tag and hands it to openFile
 * on the adapter's callback, which must be a FilesCleanupActivity.
 */
package com.quarelia.filex;

import android.view.View;

import app.model.FileItem;

public final class FileOpenClickListener implements View.OnClickListener {
    public final CleanupListAdapter adapter;

    @Override
    public void onClick(View v) {
        FileItem item = (FileItem) v.getTag();
        ((FilesCleanupActivity) adapter.callback).openFile(item);
    }

    public FileOpenClickListener(CleanupListAdapter adapter) {
        this.adapter = adapter;
    }
}
