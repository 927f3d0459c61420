/*
 * Gives every grid position a span size of 1, so each item fills one span.
 */
package photo.display;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SingleSpanLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public final int getSpanSize(int position) {
        return 1;
    }
}
