/*
 * Click handler for a row that toggles the tagged FileItem's selection in the adapter, animates
 * the check box to the new state, updates the activity's selection summary with the new count and
 * restyles the row.
 */
package com.quarelia.filex;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

public final class SelectAndRefreshClickListener implements View.OnClickListener {
    public final CleanupListAdapter adapter;
    public final SolveVel       checkBox;
    public final CleanupListAdapter.CleanupViewHolder holder;
    public final FileItem           item;

    @Override
    public void onClick(View v) {
        // The selection toggles the item read from the view's tag, but the row styling below uses
        // the item passed to the constructor.
        FileItem item = (FileItem) v.getTag();
        boolean isChecked = adapter.toggleSelection(item);
        checkBox.setChecked(isChecked, true);
        ((FilesCleanupActivity) adapter.callback).updateSelectionUi(adapter.selectedItems.size());
        adapter.updateCheckStyle(true, holder.rowView, isChecked, this.item);
    }

    public SelectAndRefreshClickListener(CleanupListAdapter adapter,
                                         SolveVel checkBox,
                                         CleanupListAdapter.CleanupViewHolder holder,
                                         FileItem item) {
        this.adapter  = adapter;
        this.checkBox = checkBox;
        this.holder   = holder;
        this.item     = item;
    }
}
