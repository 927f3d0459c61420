package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Column count for the thumbnail grids (home recent files, photos, cleanup): one column per 90dp of
 * the window's width, at least 3 and at most 8 (a 360-411dp phone in portrait gets 4).
 */
public final class DisplayUtils {
    private static final int COLUMN_WIDTH_DP = 90;
    private static final int MIN_COLUMNS = 3;
    private static final int MAX_COLUMNS = 8;

    private DisplayUtils() {
    }

    public static int getColumnCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Zero density counts as 1. E.g. 1080 px at density 2.625 is about 411dp, so 411 / 90
        // gives 4 columns.
        float widthDp = metrics.widthPixels / (metrics.density > 0 ? metrics.density : 1f);
        int columns = (int) (widthDp / COLUMN_WIDTH_DP);
        return Math.max(MIN_COLUMNS, Math.min(MAX_COLUMNS, columns));
    }
}
