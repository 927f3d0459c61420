/*
 * Handles a tap on a FileListAdapter row, reading the FileItem from the tapped view's tag, so that
 * tag must hold a FileItem or the cast fails. In selection mode (selectionMode 1) the tap toggles
 * that item in the selection; outside it the tap hands the item to the listener to be opened.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class AdapterClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final SolveVel checkBox;
    public final View itemView;

    @Override
    public final void onClick(View view) {
        FileItem fileModel = (FileItem) view.getTag();
        FileListAdapter adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            boolean selection = adapter.toggleSelection(fileModel);
            // When this toggle empties the selection, selection mode ends and the whole list is
            // rebound instead of only this row.
            if (this.adapter.selectedItems.size() == 0) {
                adapter.selectionMode = 0;
                adapter.selectionListener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                adapter.selectionListener.onRangeChanged(adapter.selectedFileCount, adapter.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                this.adapter.setRowSelected(this.itemView, selection);
            }
        } else {
            // Any leftover selection is cleared before the item is handed on.
            adapter.selectedItems.clear();
            this.adapter.selectionListener.onItemSelected(fileModel);
        }
    }

    public AdapterClickListener(FileListAdapter adapter, SolveVel solveVel, View view) {
        this.adapter = adapter;
        this.checkBox = solveVel;
        this.itemView = view;
    }
}
