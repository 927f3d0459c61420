/*
 * Applies window insets to a ViewPager and then passes the result on to each page. It returns a
 * copy whose system insets are, on each side, the least that the pager or any page reports after
 * handling them. insetRect is reused on every call.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.graphics.InsetValues;
import app.viewcompat.InsetsListener;
import app.viewcompat.ViewInsets;
import app.viewcompat.WindowInsetsState;

public final class PagerInsetsListener implements InsetsListener {

    public final ViewPager pager;

    public final Rect insetRect;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        insetRect = new Rect();
    }


    @Override
    public final WindowInsetsState onApplyInsets(View v, WindowInsetsState insets) {

        WindowInsetsState applied = ViewInsets.applyToView(v, insets);

        // Consumed insets are returned as they are and never reach the pages.
        if (applied.isConsumed()) {
            return applied;
        }

        Rect res = this.insetRect;
        res.left = applied.getLeft();
        res.top = applied.getTop();
        res.right = applied.getRight();
        res.bottom = applied.getBottom();

        // keep the smallest inset that any child reports on each side
        for (int i = 0, count = this.pager.getChildCount(); i < count; ++i) {
            WindowInsetsState childInsets = ViewInsets.dispatchToView(this.pager.getChildAt(i), applied);

            // For example, with a top of 24 left after the pager, one page returning 24 and
            // another returning 0, the reported top is 0.
            res.left = Math.min(childInsets.getLeft(), res.left);
            res.top = Math.min(childInsets.getTop(), res.top);
            res.right = Math.min(childInsets.getRight(), res.right);
            res.bottom = Math.min(childInsets.getBottom(), res.bottom);
        }

        int left = res.left;
        int top = res.top;
        int right = res.right;
        int bottom = res.bottom;
        // The copy keeps every other value of the applied insets.
        WindowInsetsState.Builder builder = new WindowInsetsState.CopyBuilder(applied);
        builder.setSystemInsets(InsetValues.of(left, top, right, bottom));

        return builder.build();
    }

}
