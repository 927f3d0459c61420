/*
 * Handles taps on path cards: the view's tag gives the card's position, and in selection mode 0
 * the highlight moves there and both the old and new cards are redrawn. The tapped item then goes
 * to the adapter's listener whenever the position is still inside the list.
 */
package com.quarelia.filex;

import android.view.View;

import app.model.FileItem;

public final class TopPathClickListener implements View.OnClickListener {

    public final TopPathAdapter adapter;

    public TopPathClickListener(TopPathAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Integer pos = (Integer) view.getTag();

        if (adapter.selectionMode == 0 && adapter.selectedPosition != pos) {
            int prev = adapter.selectedPosition;
            adapter.selectedPosition = pos;
            adapter.notifyItemChanged(prev);
            adapter.notifyItemChanged(pos);
        }

        if (pos < adapter.items.size()) {
            FileItem item = adapter.items.get(pos);
            adapter.listener.onPathSelected(item);
        }
    }
}
