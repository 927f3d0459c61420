// Stand-in for Tomer Rosenfeld's FadingTextView (com.tomer.fadingtextview.FadingTextView, artifact
// com.tomer:fadingtextview), which no registry here serves. A TextView that shows a list of texts one after
// another, fading out the old text and fading in the next every few seconds. Only the members the app calls:
// setTexts(String[]).
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

public class FadingTextView extends AppCompatTextView {

    /** Default time each text stays on screen (ms), as in the library. */
    public static final int DEFAULT_TIME_OUT = 15000;
    private static final long FADE_DURATION = 400L;

    private CharSequence[] texts = new CharSequence[0];
    private int position;
    private int timeout = DEFAULT_TIME_OUT;
    private boolean running;

    private final Runnable nextText = new Runnable() {
        @Override
        public void run() {
            fadeToNext();
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    /**
     * Ignores the texts and timeout attributes that the library reads from the layout XML.
     */
    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the texts to cycle through and shows the first at once. */
    public void setTexts(String[] texts) {
        if (texts == null || texts.length < 1) {
            throw new IllegalArgumentException("There must be at least one text");
        }
        this.texts = texts.clone();
        this.position = 0;
        setText(this.texts[0]);
        restart();
    }

    public CharSequence[] getTexts() {
        return texts;
    }

    private void restart() {
        removeCallbacks(nextText);
        running = texts.length > 1 && isAttachedToWindow();
        if (running) {
            postDelayed(nextText, timeout);
        }
    }

    private void fadeToNext() {
        if (texts.length < 2) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                position = (position + 1) % texts.length;
                setText(texts[position]);
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(FADE_DURATION);
                startAnimation(fadeIn);
                if (running) {
                    postDelayed(nextText, timeout);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fadeOut);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(nextText);
        super.onDetachedFromWindow();
    }
}
