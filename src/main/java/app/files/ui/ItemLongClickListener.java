/*
 * Handles a long press on a FileListAdapter2 row. The item from the view's tag is toggled, then
 * either selection mode (1) starts with a full redraw, or, when already selecting, the count,
 * checkbox and this row's colors are updated. The mode ends once nothing stays selected. The
 * constructor also captures the row's bound FileItem, which is only used for recoloring.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter2 adapter;
    public final SolveVel checkBox;
    public final View itemView;
    public final FileItem item;

    @Override
    public final boolean onLongClick(View view) {
        FileItem item = this.item;
        FileItem fileModel = (FileItem) view.getTag();
        // The toggle happens before the mode check, so the press that starts selection mode has
        // already toggled its item.
        boolean selection = this.adapter.toggleSelection(fileModel);
        FileListAdapter2 adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            // An empty selection after the toggle returns the adapter to mode 0 and rebinds all
            // rows.
            if (adapter.selectedItems.size() == 0) {
                adapter.selectionMode = 0;
                adapter.listener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                adapter.listener.onRangeChanged(adapter.selectedCount, adapter.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                // Passes true as the first applyRowColors argument, as SelectionClickListener2
                // does; SelectionClickHandler passes false.
                this.adapter.applyRowColors(true, this.itemView, selection, item);
            }
        } else {
            adapter.selectionMode = 1;
            adapter.listener.onClearSelection();
            adapter.listener.onRangeChanged(adapter.selectedCount, adapter.selectedItems.size());
            this.adapter.notifyDataSetChanged();
        }
        // The long press is consumed, so no click event follows it.
        return true;
    }

    public ItemLongClickListener(FileListAdapter2 fileListAdapter2, SolveVel solveVel, View view, FileItem fileModel) {
        this.adapter = fileListAdapter2;
        this.checkBox = solveVel;
        this.itemView = view;
        this.item = fileModel;
    }
}
