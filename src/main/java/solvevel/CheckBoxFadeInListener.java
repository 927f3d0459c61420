/*
 * Updates a SolveVel on each animator frame: z is set to the fraction times zScale, B rises from 0
 * to 255, t is set from slope and threshold, and the view is redrawn.
 */
package solvevel;

import android.animation.ValueAnimator;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class CheckBoxFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    public final float zScale;
    public final SolveVel checkBox;
    public final float threshold;
    public final float slope;

    public CheckBoxFadeInListener(SolveVel checkBox, float zScale, float threshold, float slope) {
        this.checkBox = checkBox;
        this.zScale = zScale;
        this.threshold = threshold;
        this.slope = slope;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        checkBox.z = fraction * this.zScale;
        if (fraction <= this.threshold) {
            // t shrinks linearly to 0 at the threshold and stays 0 after it; for example, slope
            // 100, threshold 0.5 and fraction 0.2 give 30.
            checkBox.t = (int) (slope * (threshold - fraction));
        } else {
            checkBox.t = 0;
        }

        checkBox.B = (int) (255 * fraction);

        checkBox.invalidate();
    }
}
