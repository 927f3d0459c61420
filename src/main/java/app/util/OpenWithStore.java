package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps chosen to open a kind of file, by mime type (or share key): entries
 * "key=package=activity" in two string sets, ALWAYS (used without asking) and ONCE (offered first).
 */
public final class OpenWithStore {
    public static final String KEY_ALWAYS = "files_open_with_always";
    public static final String KEY_ONCE = "files_open_with_once";

    private OpenWithStore() {
    }

    /** A modifiable copy of the ALWAYS set (a HashSet, empty when nothing is stored). */
    public static Set<String> getAlwaysApps(Context context) {
        return read(context, KEY_ALWAYS);
    }

    public static void saveAlwaysApps(Context context, Set<String> apps) {
        write(context, KEY_ALWAYS, apps);
    }

    /** A modifiable copy of the ONCE set (a HashSet, empty when nothing is stored). */
    public static Set<String> getOnceApps(Context context) {
        return read(context, KEY_ONCE);
    }

    public static void saveOnceApps(Context context, Set<String> apps) {
        write(context, KEY_ONCE, apps);
    }

    /** The ALWAYS entry for this mime type split into {mime, package, activity}, or null. */
    public static String[] getKeptApp(String mimeType, Context context) {
        for (String entry : getAlwaysApps(context)) {
            // Entries with fewer than three parts are skipped; any parts after the third are
            // returned too.
            String[] parts = entry.split("=");
            if (parts.length >= 3 && parts[0].equals(mimeType)) {
                return parts;
            }
        }
        return null;
    }

    /** Opens the uri in the given activity of another app, granting it read access. */
    public static void openWithApp(String mimeType, Activity activity, Uri uri, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A value without "/" is a share key rather than a mime type, so only the data is set.
        if (mimeType != null && mimeType.contains("/")) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        intent.setComponent(new ComponentName(packageName, className));
        // The read grant goes only to the named component, with this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static Set<String> read(Context context, String key) {
        Set<String> stored = Prefs.prefs(context).getStringSet(key, null);
        // Copied because the set returned by getStringSet must not be modified.
        return stored == null ? new HashSet<String>() : new HashSet<String>(stored);
    }

    private static void write(Context context, String key, Set<String> apps) {
        // Stores a copy, so later changes to apps do not reach the saved set. apply() writes in
        // the background.
        Prefs.prefs(context).edit().putStringSet(key, new HashSet<String>(apps)).apply();
    }
}
