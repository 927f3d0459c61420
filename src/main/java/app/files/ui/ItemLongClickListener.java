package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

/**
 * Long press on a FileListAdapter2 row. It always returns true, so a plain click is not fired as
 * well.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter2 adapter;
    public final SolveVel checkBox;
    public final View itemView;
    public final FileItem item;

    @Override
    public final boolean onLongClick(View view) {
        FileItem item = this.item;
        FileItem fileModel = (FileItem) view.getTag();
        // Toggles before the mode check, so the long press that starts selection mode also selects
        // the pressed row.
        boolean selection = this.adapter.toggleSelection(fileModel);
        FileListAdapter2 adapter = this.adapter;
        if (adapter.selectionMode == 1) {
            // An empty selection leaves selection mode and triggers a full redraw.
            if (adapter.selectedItems.size() == 0) {
                FileListAdapter2 adapter2 = this.adapter;
                adapter2.selectionMode = 0;
                adapter2.listener.onRefresh();
                this.adapter.notifyDataSetChanged();
            } else {
                FileListAdapter2 adapter3 = this.adapter;
                adapter3.listener.onRangeChanged(adapter3.selectedCount, adapter3.selectedItems.size());
                this.checkBox.setChecked(selection, true);
                // true is passed for the first flag here, while SelectionClickHandler passes
                // false.
                this.adapter.applyRowColors(true, this.itemView, selection, item);
            }
        } else {
            adapter.selectionMode = 1;
            adapter.listener.onClearSelection();
            FileListAdapter2 adapter4 = this.adapter;
            adapter4.listener.onRangeChanged(adapter4.selectedCount, adapter4.selectedItems.size());
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    public ItemLongClickListener(FileListAdapter2 fileListAdapter2, SolveVel solveVel, View view, FileItem fileModel) {
        this.adapter = fileListAdapter2;
        this.checkBox = solveVel;
        this.itemView = view;
        this.item = fileModel;
    }
}
