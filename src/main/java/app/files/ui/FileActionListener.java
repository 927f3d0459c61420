/*
 * Callbacks a file list uses to report item menu clicks, selection changes, refresh requests and
 * visible range changes.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

public interface FileActionListener {
    public void onItemMenuClick(FileItem item, View view);
    public void onItemSelected(FileItem item);
    public void onClearSelection();
    public void onRefresh();
    public void onRangeChanged(int start, int end);
}
