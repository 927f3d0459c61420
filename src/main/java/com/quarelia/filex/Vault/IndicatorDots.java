/*
 * Shows how many PIN digits have been entered as a row of dots. With indicator type 0 the row
 * holds pinLength empty dots that fillDots fills and empties one at a time. Other types start
 * empty, and fillDots adds or removes filled dots, with type 2 animating the changes through a
 * LayoutTransition. Attribute values read once in the constructor drive every rebuild.
 */
package com.quarelia.filex.Vault;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.quarelia.filex.R;

public class IndicatorDots extends LinearLayout {

    // عدد النقاط الافتراضي
    private static final int DEFAULT_PIN_LENGTH = 4;

    // أبعاد النقاط
    public int dotDiameter;
    public int dotSpacing;

    // الحالة الداخلية
    public int emptyDotResId;
    public int filledDotResId;
    public int pinLength;
    public int indicatorType;
    /**
     * Length passed to the last fillDots call; fillDots compares against it to tell growth from
     * shrinking.
     */
    public int filledCount;

    /**
     * Reads the PinLockView styleable by index, falling back to default dimensions, drawables, a
     * length of 4 and type 0. The TypedArray is recycled even if a read throws.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PinLockView);

        try {
            dotDiameter     = (int) array.getDimension(
                    0,
                    getContext().getResources().getDimension(R.dimen.default_dot_diameter));

            dotSpacing      = (int) array.getDimension(
                    3,
                    getContext().getResources().getDimension(R.dimen.default_dot_spacing));

            filledDotResId  = array.getResourceId(
                    2,
                    R.drawable.dot_filled);

            emptyDotResId   = array.getResourceId(
                    1,
                    R.drawable.dot_empty);

            pinLength       = array.getInt(
                    25,
                    DEFAULT_PIN_LENGTH);

            indicatorType   = array.getInt(
                    4,
                    0);

        } finally {
            array.recycle();
        }

        buildDots(context);
    }

    public final void buildDots(Context context) {
        // Forced LTR so dots fill from the left under right-to-left locales too.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);

        if (indicatorType == 0){
            for (int i = 0; i < pinLength; i++) {
                View view = new View(context);
                view.setBackgroundResource(emptyDotResId);

                LayoutParams params = new LayoutParams(dotDiameter, dotDiameter);
                params.setMargins(dotSpacing, 0, dotSpacing, 0);
                view.setLayoutParams(params);

                addView(view);
            }
        }
        else if (indicatorType == 2){
            setLayoutTransition(new LayoutTransition());
        }
    }

    public final void resetDot(View view) {
        view.setBackgroundResource(emptyDotResId);
    }

    /**
     * Expects newLength to change by one from filledCount and not to exceed pinLength for type 0,
     * since getChildAt returns null past the last child. Example for type 0: going from 2 to 3
     * fills child 2, and going from 3 to 2 empties child 2. Zero clears all dots.
     */
    public final void fillDots(int newLength) {
        if (indicatorType == 0){
            if (newLength > 0) {
                if (newLength > filledCount) {
                    getChildAt(newLength - 1).setBackgroundResource(filledDotResId);
                } else {
                    resetDot(getChildAt(newLength));
                }
                filledCount = newLength;
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    resetDot(getChildAt(i));
                }
                filledCount = 0;
            }
        }
        else{
            if (newLength > 0) {
                if (newLength > filledCount) {
                    View view = new View(getContext());
                    view.setBackgroundResource(filledDotResId);

                    LayoutParams params = new LayoutParams(dotDiameter, dotDiameter);
                    params.setMargins(dotSpacing, 0, dotSpacing, 0);
                    view.setLayoutParams(params);

                    // Insert index newLength-1 is the end of the row, e.g. going from 2 to 3 adds
                    // the dot at index 2.
                    addView(view,newLength-1);
                } else {
                    // On shrinking, index newLength is the last dot, e.g. going from 3 to 2
                    // removes index 2.
                    removeViewAt(newLength);
                }
                filledCount = newLength;
            } else {
                removeAllViews();
                filledCount = 0;
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Dynamic rows can be empty, so the height is fixed to one dot diameter to stop the row
        // collapsing.
        if (indicatorType != 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = dotDiameter;
            requestLayout();
        }
    }

    /**
     * Rebuilds the row from scratch, so dots added by fillDots are dropped.
     */
    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        removeAllViews();
        buildDots(getContext());
    }

    /**
     * Rebuilds with the new length; for type 0 all dots start empty.
     */
    public void setPinLength(int length) {
        this.pinLength = length;
        removeAllViews();
        buildDots(getContext());
    }

    // Getters
    public int getIndicatorType() { return indicatorType; }
    public int getPinLength()     { return pinLength; }
}
