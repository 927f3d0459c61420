/*
 * Animator listener that makes a view VISIBLE once its animation ends; its other callbacks keep
 * the adapter's empty defaults.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowViewOnEndListener extends AnimatorListenerAdapter {
    public final View view;

    public ShowViewOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
