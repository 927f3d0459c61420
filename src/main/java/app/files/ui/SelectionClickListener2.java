/*
 * Tap handler for a FileListAdapter2 row. While selection mode (1) is on, it toggles the tagged
 * item, then leaves the mode and rebinds every row if the selection is now empty, or else updates
 * the count, checkbox and this row. Outside selection mode, it empties the selection and passes
 * the item to the listener's onItemSelected.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class SelectionClickListener2 implements View.OnClickListener {
    public final FileListAdapter2 adapter;
    public final SolveVel checkBox;
    public final View itemView;
    public final FileItem item;

    @Override
    public final void onClick(View view) {
        FileItem item = this.item;
        FileItem fileModel = (FileItem) view.getTag();
        FileListAdapter2 adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            boolean selection = adapter.toggleSelection(fileModel);
            // Once the toggle leaves nothing selected, selection mode is switched off.
            if (this.adapter.selectedItems.size() == 0) {
                adapter.selectionMode = 0;
                adapter.listener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                adapter.listener.onRangeChanged(adapter.selectedCount, adapter.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                // Unlike SelectionClickHandler, this passes true as the first argument; the colors
                // come from the item captured at construction.
                this.adapter.applyRowColors(true, this.itemView, selection, item);
            }
        } else {
            // The selection is emptied before the item is handed to the listener.
            adapter.selectedItems.clear();
            this.adapter.listener.onItemSelected(fileModel);
        }
    }

    public SelectionClickListener2(FileListAdapter2 fileListAdapter2, SolveVel solveVel, View view, FileItem fileModel) {
        this.adapter = fileListAdapter2;
        this.checkBox = solveVel;
        this.itemView = view;
        this.item = fileModel;
    }
}
