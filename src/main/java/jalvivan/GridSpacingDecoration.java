/*
 * Gives each item in a three-column grid its share of the horizontal spacing, and a top gap to
 * every row after the first, working from the item's layout position.
 */
package jalvivan;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public final int topSpacing;

    public GridSpacingDecoration(int spacing, int topSpacing) {
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        int position = holder != null ? holder.getLayoutPosition() : -1;
        // Spread the horizontal spacing evenly over three columns.
        int column = position % 3;
        int spacing = this.spacing;
        // With spacing 30, column 0 gets left 0 and right 20, column 1 gets 10 and 10, and column
        // 2 gets 20 and 0, so each inner gap totals 30.
        rect.left = (column * spacing) / 3;
        rect.right = spacing - (((column + 1) * spacing) / 3);
        // Positions 0 to 2 form the first row and get no top offset.
        if (position >= 3) {
            rect.top = this.topSpacing;
        }
    }
}
