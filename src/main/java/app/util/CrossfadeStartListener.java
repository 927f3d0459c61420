/*
 * Animator listener for the fade-in side of a crossfade. At animation start it makes the incoming
 * view VISIBLE, so its alpha change can be seen, and removes the other with GONE.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class CrossfadeStartListener extends AnimatorListenerAdapter {
    public final View viewToShow;
    public final View viewToHide;

    public CrossfadeStartListener(View viewToShow, View viewToHide) {
        this.viewToShow = viewToShow;
        this.viewToHide = viewToHide;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.GONE);
    }

    /**
     * Nothing happens at the end; both visibility changes are already done at start.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
