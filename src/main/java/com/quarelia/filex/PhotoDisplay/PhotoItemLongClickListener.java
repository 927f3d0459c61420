package com.quarelia.filex.PhotoDisplay;

import android.view.View;

import app.model.FileItem;

import com.github.lguipeng.library.solvevel.SolveVel;

/**
 * Long-press handler. It always consumes the event, so the short click does not also fire.
 */
public final class PhotoItemLongClickListener implements View.OnLongClickListener {

    public final PhotoGridAdapter adapter;
    public final SolveVel checkbox;

    public PhotoItemLongClickListener(PhotoGridAdapter adapter, SolveVel checkbox) {
        this.adapter = adapter;
        this.checkbox = checkbox;
    }

    /**
     * Handles long-click on a list item.
     *
     * Behavior:
     * - Always toggles selection for the long-pressed item
     * - If selection mode is active:
     *      - leaves selection mode and refreshes all items when nothing is selected anymore
     *      - otherwise updates the selected-items counter via callback
     * - If selection mode is not active:
     *      - enables selection mode
     *      - notifies the activity (so it can show selection toolbar, etc.)
     *      - refreshes all items to sync visual state
     */
    @Override
    public final boolean onLongClick(View v) {
        boolean checked;
        boolean visibleChanged = false;
        FileItem clickedItem = (FileItem) v.getTag();

        // Long-press always toggles the clicked item (selection logic in adapter)
        checked = adapter.toggleSelection(clickedItem);

        // If selection mode (1) is already active, we only update the counter UI
        if (adapter.selectionMode == 1) {
            if(adapter.selectedItems.size() == 0){
                // exit selection mode if nothing is selected anymore
                adapter.selectionMode = 0;
                ((PhotoActivity) adapter.callback).hideSelectionBar();
                // A mode change redraws all cells. A plain toggle only animates this cell's
                // checkbox.
                visibleChanged = true;
            }else{
                checkbox.setChecked(checked,true);
                // Informs the activity how many items are currently selected
                ((PhotoActivity) adapter.callback).updateSelectionCount(
                        adapter.selectedItems.size()
                );
            }
        } else {
            // Selection mode was not active: enter it
            adapter.selectionMode = 1;
            // selectionMode is set even without a callback, but the other branch later casts
            // callback without a check.
            if(adapter.callback != null)
                ((PhotoActivity) adapter.callback).showSelectionBar(adapter.selectedItems.size());
            visibleChanged = true;
        }

        // If selection state changed, refresh all cards to sync visual state
        if (visibleChanged) {
            adapter.refreshItems();
        }

        // Consume the long click event
        return true;
    }
}
