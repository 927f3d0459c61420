/*
 * Crossfades two views over 100 ms. With show true it fades viewToShow in and swaps visibility at
 * start; with false it fades viewToShow out, then hides it and shows viewToHide.
 */
package app.util;

import android.view.View;

public final class ViewCrossfader {
    public static void crossfade(View viewToShow, View viewToHide, boolean show) {
        if (show) {
            viewToShow.animate().alpha(1f).setDuration(100).setListener(new CrossfadeStartListener(viewToShow, viewToHide));
        } else {
            viewToShow.animate().alpha(0f).setDuration(100).setListener(new CrossfadeEndListener(viewToShow, viewToHide));
        }
    }
}
