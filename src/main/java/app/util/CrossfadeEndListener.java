/*
 * Animator listener for the fade-out side of a crossfade: when the animation ends it removes one
 * view from layout with GONE and makes the other visible.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class CrossfadeEndListener extends AnimatorListenerAdapter {
    public final View viewToHide;
    public final View viewToShow;

    public CrossfadeEndListener(View viewToHide, View viewToShow) {
        this.viewToHide = viewToHide;
        this.viewToShow = viewToShow;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        viewToHide.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }
}
