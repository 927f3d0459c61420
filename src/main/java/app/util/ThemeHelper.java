package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.quarelia.filex.R;

/**
 * The app theme chosen in the settings: the "theme" preference holds "AppTheme" (light, the
 * default) or "AppThemeDark"; every screen applies it before inflating its layout.
 */
public final class ThemeHelper {
    public static final String PREF_THEME = "theme";
    public static final String THEME_LIGHT = "AppTheme";
    public static final String THEME_DARK = "AppThemeDark";

    private ThemeHelper() {
    }

    /** The stored theme name; anything other than "AppTheme" counts as dark. */
    public static String getThemeName(Context context) {
        // When the preference has never been set, the light theme is used.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_THEME, THEME_LIGHT);
    }

    public static boolean isDark(Context context) {
        return !THEME_LIGHT.equals(getThemeName(context));
    }

    /** 0 for the light theme, 1 for the dark one. */
    public static int getThemeType(Context context) {
        return isDark(context) ? 1 : 0;
    }

    /** Sets the chosen theme on the activity; call before setContentView. */
    public static void applyTheme(Activity activity) {
        // The reason it must come before setContentView: setTheme does not restyle views that are
        // already inflated.
        activity.setTheme(isDark(activity) ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /**
     * In the dark theme the screen draws its gradient on the window, so the layout is made
     * transparent to let it show; in the light theme the layout keeps its own background.
     */
    public static void applyBackground(Activity activity, View layout) {
        // A null layout is ignored, and in the light theme the layout's own background stays.
        if (layout != null && isDark(activity)) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** Resolves a theme attribute into a new TypedValue (data 0 if the theme lacks it). */
    public static TypedValue resolveAttribute(Resources.Theme theme, int attr, boolean resolveRefs) {
        TypedValue value = new TypedValue();
        // resolveRefs follows references down to the final value. Whether the attribute was found
        // is not returned.
        theme.resolveAttribute(attr, value, resolveRefs);
        return value;
    }
}
