// Stand-in for Jakob Grabner's Circle-Progress-View (at.grabner.circleprogress.CircleProgressView), which no
// registry here serves. A round gauge: a grey rim, a coloured arc for value/maxValue (max 100) and the value
// as a percentage in the middle; setValueAnimated moves the arc from one value to another. Only the members
// the app calls: setValue(float), setValueAnimated(float, float, long).
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Fixed at 100 with no setter, unlike the library, whose maximum can be changed with
     * setMaxValue.
     */
    private float maxValue = 100f;
    private float currentValue;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only View here, so the library's own cpv_ styling attributes set in layout XML
     * are ignored, unlike the library, which reads them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
                context.getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33888888);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(resolveAccent(context));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(barPaint.getColor());
    }

    private static int resolveAccent(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF2196F3;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /** Shows the value at once. */
    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        currentValue = value;
        invalidate();
    }

    /** Moves the arc from start to end in the given time (ms). */
    public void setValueAnimated(float start, float end, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        currentValue = start;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = barPaint.getStrokeWidth();
        float diameter = Math.min(w, h) - stroke;
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - diameter) / 2f;
        float top = getPaddingTop() + (h - diameter) / 2f;
        arcRect.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(arcRect, 0f, 360f, false, rimPaint);
        float fraction = Math.max(0f, Math.min(1f, currentValue / maxValue));
        canvas.drawArc(arcRect, -90f, 360f * fraction, false, barPaint);
        textPaint.setTextSize(diameter / 4f);
        String text = Math.round(fraction * 100f) + "%";
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, arcRect.centerX(), baseline, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
