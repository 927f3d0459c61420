/*
 * Handles a tap on a FileListAdapter2 row. In selection mode (1), the tap toggles the item from
 * the view's tag. It then either ends the mode with a full redraw when the selection empties, or
 * reports the new count and recolors only this row. Outside selection mode, the tap clears the
 * selection and opens the item through the listener.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class SelectionClickHandler implements View.OnClickListener {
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
            // The size is checked after the toggle, so deselecting the last item is what ends
            // selection mode.
            if (this.adapter.selectedItems.size() == 0) {
                adapter.selectionMode = 0;
                adapter.listener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                adapter.listener.onRangeChanged(adapter.selectedCount, adapter.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                // Recoloring uses the item captured at construction, while the toggle used the
                // view's tag; passes false as the first argument.
                this.adapter.applyRowColors(false, this.itemView, selection, item);
            }
        } else {
            // Clearing before opening stops a stale selection from outliving the open.
            adapter.selectedItems.clear();
            this.adapter.listener.onItemSelected(fileModel);
        }
    }

    public SelectionClickHandler(FileListAdapter2 fileListAdapter2, SolveVel solveVel, View view, FileItem fileModel) {
        this.adapter = fileListAdapter2;
        this.checkBox = solveVel;
        this.itemView = view;
        this.item = fileModel;
    }
}
