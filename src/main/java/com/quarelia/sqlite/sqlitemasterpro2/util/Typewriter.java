package com.quarelia.sqlite.sqlitemasterpro2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types its text out one character at a time (TableDisplay's title and "LOADING"
 * line). When the whole text is shown, the end text is appended.
 */
public class Typewriter extends AppCompatTextView {
    private CharSequence text = "";
    private int index;
    /**
     * Delay in milliseconds; the first character also waits one delay.
     */
    private long delay = 150;
    private String endText = "";
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // The check is <= rather than <, so the complete text is shown once before endText is
            // added. For "ABC" at 150 ms the view shows "", "A", "AB" and "ABC" at 150, 300, 450
            // and 600 ms, then "ABC" plus endText at 750 ms, after which nothing is posted again.
            if (index <= text.length()) {
                setText(text.subSequence(0, index++));
                handler.postDelayed(characterAdder, delay);
            } else {
                setText(text.toString() + endText);
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Typewriter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts typing the text from its first character, replacing any typing in progress. */
    public void animateText(CharSequence newText) {
        text = newText == null ? "" : newText;
        index = 0;
        setText("");
        // Removing the callback first keeps two typing loops from running at once.
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, delay);
    }

    /** Delay between two characters, in milliseconds. */
    public void setCharacterDelay(long millis) {
        delay = millis;
    }

    /** Text appended once the animated text is fully shown. */
    public void setEndtext(String endText) {
        this.endText = endText == null ? "" : endText;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending characters are dropped so the handler does not keep updating a detached view.
        handler.removeCallbacks(characterAdder);
        super.onDetachedFromWindow();
    }
}
