package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's string settings, kept in the default shared preferences (the same file as the "theme"
 * setting): display and sort modes, "files_show_hidden", SD card tree uris, scan results, ...
 */
public final class Prefs {
    /** Which list the home screen shows: "Recent Files" or the favourites ("Recent Fav"). */
    public static final String KEY_RECENT_MODE = "files_recent_fav_cleanup";

    private Prefs() {
    }

    public static SharedPreferences prefs(Context context) {
        // The application context keeps no activity referenced; every caller gets the same default
        // preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes in the background; a read right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getRecentMode(Context context) {
        // Falls back to "Recent Files" when nothing is stored.
        return getString(context, KEY_RECENT_MODE, "Recent Files");
    }
}
