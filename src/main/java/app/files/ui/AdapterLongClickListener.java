/*
 * Turns a long press on a FileListAdapter row into a selection step. The tagged item is toggled at
 * once. Then either selection mode starts (mode 1, listener cleared, count reported, full redraw),
 * or, when the mode is already on, the count, checkbox and row colors are updated. The mode drops
 * back to 0 when the selection becomes empty.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class AdapterLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter adapter;
    public final SolveVel checkBox;
    public final View itemView;

    @Override
    public final boolean onLongClick(View view) {
        FileItem fileModel = (FileItem) view.getTag();
        // Toggling before the mode check means the item under the finger is toggled even on the
        // press that enters selection mode.
        boolean selection = this.adapter.toggleSelection(fileModel);
        FileListAdapter adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            // With no items left selected, the mode is reset and the whole list is rebound.
            if (adapter.selectedItems.size() == 0) {
                adapter.selectionMode = 0;
                adapter.selectionListener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                adapter.selectionListener.onRangeChanged(adapter.selectedFileCount, adapter.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                this.adapter.setRowSelected(this.itemView, selection);
            }
        } else {
            adapter.selectionMode = 1;
            adapter.selectionListener.onClearSelection();
            adapter.selectionListener.onRangeChanged(adapter.selectedFileCount, adapter.selectedItems.size());
            this.adapter.notifyDataSetChanged();
        }
        // True marks the event as consumed, so no click follows the long press.
        return true;
    }

    public AdapterLongClickListener(FileListAdapter adapter, SolveVel solveVel, View view) {
        this.adapter = adapter;
        this.checkBox = solveVel;
        this.itemView = view;
    }
}
