package app.util;

import android.os.SystemClock;

/**
 * Double-tap guard for click handlers: isBlocked() answers true when the previous accepted call
 * was less than INTERVAL_MS ago (the tap is to be ignored), else it accepts this one and answers
 * false.
 */
public final class BusyGuard {
    public static final long INTERVAL_MS = 500;
    /**
     * Starting below -INTERVAL_MS lets the first call pass even when elapsedRealtime is near zero.
     */
    private long lastAccepted = -INTERVAL_MS - 1;

    public synchronized boolean isBlocked() {
        // elapsedRealtime ignores wall-clock changes, so a clock change cannot block or release
        // taps.
        long now = SystemClock.elapsedRealtime();
        if (now - lastAccepted < INTERVAL_MS) {
            return true;
        }
        lastAccepted = now;
        return false;
    }
}
