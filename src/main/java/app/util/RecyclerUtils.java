package app.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView plumbing shared by the list screens. */
public final class RecyclerUtils {
    private RecyclerUtils() {
    }

    /**
     * Readies a list for a new adapter and layout manager: stops any fling and drops the recycled
     * item views, which were inflated for the previous display mode (list or grid).
     */
    public static void reset(RecyclerView recyclerView, Context context) {
        if (recyclerView == null) {
            return;
        }
        // Stopping first keeps a running fling from scrolling on under the new adapter.
        recyclerView.stopScroll();
        // Without this, views recycled from the old mode could be bound by the new adapter.
        recyclerView.getRecycledViewPool().clear();
    }
}
