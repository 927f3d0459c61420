// Stand-in for baoyz's PullRefreshLayout (com.baoyz.widget.PullRefreshLayout, artifact
// com.baoyz.pullrefreshlayout:library), which no registry here serves. A layout holding one scrolling child:
// pulling the child down while it is at its top shows a turning ring and, past a threshold, starts a refresh
// that the OnRefreshListener hears of; setRefreshing(false) puts the child back. Only the members the app
// calls: setOnRefreshListener, setRefreshing, setRefreshStyle, setColorSchemeColors and the STYLE_* numbers.
package com.baoyz.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullRefreshLayout extends ViewGroup {

    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_CIRCLES = 1;
    public static final int STYLE_WATER_DROP = 2;
    public static final int STYLE_RING = 3;
    public static final int STYLE_SMARTISAN = 4;

    /** Told when the user pulled far enough to ask for a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final int spinnerDistance;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int[] colors = new int[]{0xFFC93437, 0xFF375BF1, 0xFFF7D23E, 0xFF34A350};
    private int refreshStyle = STYLE_MATERIAL;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;
    private float sweepStart;
    private ValueAnimator offsetAnimator;
    private ValueAnimator spinAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f,
                context.getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f,
                context.getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The style only caps the arc's sweep: every STYLE_* value draws the same single coloured arc
     * in this stub, while the library shows a different animated drawable for each style.
     */
    public void setRefreshStyle(int type) {
        this.refreshStyle = type;
        invalidate();
    }

    public void setColorSchemeColors(int... colorSchemeColors) {
        if (colorSchemeColors != null && colorSchemeColors.length > 0) {
            this.colors = colorSchemeColors.clone();
        }
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the refreshing ring; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            animateOffsetTo(spinnerDistance);
            startSpin();
        } else {
            stopSpin();
            animateOffsetTo(0);
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            target.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
            target.setTranslationY(offset);
        }
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float pulled = Math.max(0f, (ev.getY() - downY - touchSlop) * 0.5f);
                setOffset(Math.min(pulled, spinnerDistance * 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= spinnerDistance) {
                    refreshing = true;
                    animateOffsetTo(spinnerDistance);
                    startSpin();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void setOffset(float value) {
        offset = value;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(value);
        }
        invalidate();
    }

    private void animateOffsetTo(float to) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, to);
        offsetAnimator.setDuration(250L);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private void startSpin() {
        stopSpin();
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000L);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepStart = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0f) {
            return;
        }
        float size = Math.min(offset, spinnerDistance) * 0.5f;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + Math.min(offset, spinnerDistance) / 2f;
        ringRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float fraction = Math.min(1f, offset / spinnerDistance);
        int colorIndex = refreshing ? ((int) (sweepStart / 90f)) % colors.length : 0;
        ringPaint.setColor(colors[colorIndex]);
        ringPaint.setAlpha((int) (255 * fraction));
        float start = refreshing ? sweepStart : -90f;
        float sweep = refreshing ? 270f : 300f * fraction;
        if (refreshStyle == STYLE_CIRCLES || refreshStyle == STYLE_SMARTISAN) {
            sweep = Math.min(sweep, 300f);
        }
        canvas.drawArc(ringRect, start, sweep, false, ringPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpin();
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
