/*
 * Mirrors CheckBoxFadeInListener on each animator frame: as the fraction rises, z falls from
 * zScale to 0 and B from 255 to 0. t is set from slope and threshold, and the SolveVel is redrawn.
 */
package solvevel;

import android.animation.ValueAnimator;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class CheckBoxFadeOutListener implements ValueAnimator.AnimatorUpdateListener {

    public final float zScale;
    public final SolveVel checkBox;

    public final float threshold;
    public final float slope;

    public CheckBoxFadeOutListener(SolveVel checkBox, float zScale, float threshold, float slope) {
        this.checkBox = checkBox;
        this.zScale = zScale;
        this.threshold = threshold;
        this.slope = slope;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        float invert = 1.0f - fraction;
        checkBox.z = invert * this.zScale;
        if (fraction >= this.threshold) {
            // t stays 0 until the threshold, then grows; for example, slope 100, threshold 0.5 and
            // fraction 0.8 give 30, after truncation by the int cast.
            checkBox.t = (int) (slope * (fraction - threshold));
        } else {
            checkBox.t = 0;
        }

        checkBox.B = (int) (255 * invert);

        checkBox.invalidate();
    }
}
