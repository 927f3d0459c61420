/*
 * Long-press handler for one row of FileListAdapter2. It toggles the item tagged on the pressed
 * view in the owner's selection. Outside selection mode it switches the owner into mode 1 and
 * redraws every row; inside selection mode it either leaves the mode when the selection is now
 * empty or updates this row's checkbox and colors.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
    public final FileListAdapter2 owner;
    public final SolveVel checkBox;
    public final View itemView;
    public final FileItem item;

    @Override
    public final boolean onLongClick(View view) {
        FileItem item = (FileItem) view.getTag();
        boolean selected = this.owner.toggleSelection(item);

        if (this.owner.selectionMode == 1) {
            if (this.owner.selectedItems.size() == 0) {
                this.owner.selectionMode = 0;
                this.owner.listener.onRefresh();
                this.owner.notifyDataSetChanged();
            } else {
                this.owner.listener.onRangeChanged(this.owner.selectedCount, this.owner.selectedItems.size());
                this.checkBox.setChecked(selected, true);
                // Colors use the item given at construction, while the toggle above used the item
                // from the pressed view's tag.
                this.owner.applyRowColors(false, this.itemView, selected, this.item);
            }
        } else {
            this.owner.selectionMode = 1;
            this.owner.listener.onClearSelection();
            this.owner.listener.onRangeChanged(this.owner.selectedCount, this.owner.selectedItems.size());
            this.owner.notifyDataSetChanged();
        }

        return true;
    }

    public ItemLongClickListener2(FileListAdapter2 owner, SolveVel checkBox, View itemView, FileItem item) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.itemView = itemView;
        this.item = item;
    }
}
