// Stand-in for the AnimCheckBox widget of lguipeng (com.github.lguipeng.library.animcheckbox.AnimCheckBox),
// which the app knows under the name com.github.lguipeng.library.solvevel.SolveVel. It is not served by any
// registry. A round check box that draws a circle and, when checked, a filled circle with a check mark; the
// change is animated. Only the members the app calls: setChecked(boolean), setChecked(boolean, boolean),
// isChecked(), toggle(), setOnCheckedChangeListener(OnCheckedChangeListener).
package com.github.lguipeng.library.solvevel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

public class SolveVel extends View implements Checkable {

    /** Told when the box is checked or unchecked. */
    public interface OnCheckedChangeListener {
        void onChange(SolveVel view, boolean checked);
    }

    private static final long ANIM_DURATION = 200L;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private boolean checked;
    /** 0 = unchecked look, 1 = checked look. */
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SolveVel(Context context) {
        this(context, null);
    }

    public SolveVel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SolveVel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                context.getResources().getDisplayMetrics());
        int color = resolveAccent(context);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    private static int resolveAccent(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF2196F3;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** The user's toggle: sets the state with the animation, and the listener hears of a change. */
    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != this.checked;
        setChecked(checked, true);
        if (changed && listener != null) {
            listener.onChange(this, checked);
        }
    }

    /**
     * Sets the state, with or without the animation, as the app's adapters do while binding rows and after
     * they have changed their selection themselves: the listener is not told (it would toggle the selection back).
     */
    public void setChecked(boolean checked, boolean animation) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animation && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f - strokePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, strokePaint);
        if (progress > 0f) {
            canvas.drawCircle(cx, cy, radius * progress, circlePaint);
            tickPath.reset();
            tickPath.moveTo(cx - radius * 0.45f, cy);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
            tickPaint.setAlpha((int) (255 * progress));
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}
