/*
 * Handles a long press on a FileListAdapter row. The item from the view's tag is toggled first.
 * Outside selection mode, the press then switches the adapter into selection mode (1) and redraws
 * every row. Inside selection mode it behaves like a tap: it updates the count and this row, and
 * leaves the mode once nothing stays selected.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class AdapterLongClickHandler implements View.OnLongClickListener {
    public final FileListAdapter adapter;
    public final SolveVel checkBox;
    public final View itemView;

    @Override
    public final boolean onLongClick(View view) {
        FileItem fileModel = (FileItem) view.getTag();
        // The toggle runs before the mode check, so the press that opens selection mode has
        // already toggled its own item when the listener is told.
        boolean selection = this.adapter.toggleSelection(fileModel);
        FileListAdapter adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            // An emptied selection ends selection mode, the same as for a tap.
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
        // Returning true consumes the long press, so Android fires no ordinary click after it.
        return true;
    }

    public AdapterLongClickHandler(FileListAdapter adapter, SolveVel solveVel, View view) {
        this.adapter = adapter;
        this.checkBox = solveVel;
        this.itemView = view;
    }
}
