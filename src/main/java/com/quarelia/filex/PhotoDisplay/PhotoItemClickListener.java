package com.quarelia.filex.PhotoDisplay;

import android.view.View;

import app.model.FileItem;

import com.github.lguipeng.library.solvevel.SolveVel;

/**
 * Short-tap handler for a grid cell. The item comes from the view's tag.
 */
public final class PhotoItemClickListener implements View.OnClickListener {

    public final PhotoGridAdapter adapter;
    public final SolveVel checkbox;

    public PhotoItemClickListener(PhotoGridAdapter adapter, SolveVel checkbox) {
        this.adapter = adapter;
        this.checkbox = checkbox;
    }

    /**
     * Handles a normal click depending on the current selection state.
     *
     * If selection mode is active:
     *  - toggles selection of the clicked item
     *  - updates the selection callback (counter & clear UI)
     *
     * If selection mode is not active:
     *  - clears the selection and passes the clicked item to the activity
     */
    @Override
    public final void onClick(View v) {

        final FileItem item = (FileItem) v.getTag();

        // ---------------- SELECTION MODE ACTIVE (1) ----------------
        if (adapter.selectionMode == 1) {

            boolean selected = adapter.toggleSelection(item);

            // Deselecting the last item leaves selection mode and redraws every cell so their
            // checkboxes hide.
            if (adapter.selectedItems.isEmpty()) {
                // exit selection mode if nothing is selected anymore
                adapter.selectionMode = 0;
                ((PhotoActivity) adapter.callback).hideSelectionBar();
                adapter.refreshItems();
            } else {
                // animate the checkbox and let the activity update the "x items" counter
                checkbox.setChecked(selected,true);
                int count = adapter.selectedItems.size();
                ((PhotoActivity) adapter.callback).updateSelectionCount(count);
            }
            return;
        }

        // ---------------- SELECTION MODE INACTIVE ----------------
        adapter.selectedItems.clear();
        if(adapter.callback != null)
            ((PhotoActivity) adapter.callback).openFileItem(item, false);
    }
}
