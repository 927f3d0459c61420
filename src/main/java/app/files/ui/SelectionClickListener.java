/*
 * Handles taps on a row whose tag holds its FileItem. Outside selection mode 1 it clears the
 * selection and reports the single item. In mode 1 it toggles the item, and leaves that mode when
 * nothing stays selected.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class SelectionClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final SolveVel checkBox;
    public final View itemView;

    @Override
    public final void onClick(View view) {
        FileItem selectable = (FileItem) view.getTag();
        if (this.adapter.selectionMode != 1) {
            this.adapter.selectedItems.clear();
            this.adapter.selectionListener.onItemSelected(selectable);
            return;
        }
        boolean isSelected = this.adapter.toggleSelection(selectable);
        // Leaving selection mode once the last item is deselected
        if (this.adapter.selectedItems.size() == 0) {
            this.adapter.selectionMode = 0;
            this.adapter.selectionListener.onRefresh();
            this.adapter.notifyDataSetChanged();
            return;
        }
        // The listener gets the selected file count and the total number selected before this
        // row's checkbox and highlight are updated.
        this.adapter.selectionListener.onRangeChanged(this.adapter.selectedFileCount, this.adapter.selectedItems.size());
        this.checkBox.setChecked(isSelected, true);
        this.adapter.setRowSelected(this.itemView, isSelected);
    }

    public SelectionClickListener(FileListAdapter adapter, SolveVel checkBox, View itemView) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.itemView = itemView;
    }
}
