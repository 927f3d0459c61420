package com.quarelia.filex;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;

/**
 * Handles taps on the animated check‑box of a row in {@link CleanupListAdapter}:
 *
 * <ol>
 *   <li>reads the {@link FileItem} tag from the view;</li>
 *   <li>toggles its selection in the adapter;</li>
 *   <li>animates the {@link SolveVel};</li>
 *   <li>updates the selection summary in {@link FilesCleanupActivity}.</li>
 * </ol>
 */
public final class SelectToggleClickListener implements View.OnClickListener {
    /**
     * The adapter's callback must be a FilesCleanupActivity or the cast in onClick fails.
     */
    public final CleanupListAdapter adapter;
    public final SolveVel       checkBox;

    @Override
    public void onClick(View v) {
        FileItem item = (FileItem) v.getTag();
        // The adapter returns the new checked state; that state drives both the animation and the
        // summary count.
        boolean isChecked = adapter.toggleSelection(item);
        checkBox.setChecked(isChecked, true);
        ((FilesCleanupActivity) adapter.callback).updateSelectionUi(adapter.selectedItems.size());
    }

    public SelectToggleClickListener(CleanupListAdapter adapter,
                                     SolveVel checkBox) {
        this.adapter  = adapter;
        this.checkBox = checkBox;
    }
}
