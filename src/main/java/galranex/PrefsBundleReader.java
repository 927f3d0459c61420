/*
 * Copies selected shared-preference values into a new Bundle according to a JSON array mapping.
 * Each entry names a bundle key (bk), a preference key (sk) and a type code. readAndListen first
 * registers a change listener on the default preferences; readPrefsBundle does the parsing, lookup
 * and type filtering. Entries that are incomplete or cannot be resolved, or whose stored value has
 * the wrong type, are skipped silently.
 */
package galranex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.CharSeparator;
import logging.BaseLogger;
import text.TextSplitter;

/**
 * Reads Preferences and inserts into Bundle
 */
public final class PrefsBundleReader {

    public static Bundle readAndListen(Context context, String jsonMapping, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // An empty or null mapping returns the shared Bundle.EMPTY without registering the
        // listener.
        if (TextUtils.isEmpty(jsonMapping)) {
            return Bundle.EMPTY;
        }
        // Register listener in order to respond to preference changes.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
        return readPrefsBundle(context, jsonMapping);
    }

    public static Bundle readPrefsBundle(Context context, String jsonMapping) {
        JSONArray array = null;
        if (!TextUtils.isEmpty(jsonMapping)) {
            try {
                array = new JSONArray(jsonMapping);
            } catch (JSONException e) {
                BaseLogger.error("JSON parsing error", e);
            }
        }
        // Malformed JSON is logged and yields Bundle.EMPTY, the same result as having no mapping
        // at all.
        if (array == null) {
            return Bundle.EMPTY;
        }
        Bundle bundle = new Bundle();
        // Example: the entry {"bk":"age","sk":"user/age","type":1} looks up key age in the
        // preferences file named user and stores the value under age.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String bundleKey = item.optString("bk");
            String sharedPrefKey = item.optString("sk");
            // The type of value in shared preference: 0 - string, 1 - number, 2 - boolean
            int sharedPreferenceType = item.optInt("type", -1);
            // Create the corresponding Value type
            Value valueType;
            switch (sharedPreferenceType) {
                case 0:
                    valueType = Value.STRING;
                    break;
                case 1:
                    valueType = Value.INTEGER;
                    break;
                case 2:
                    valueType = Value.BOOLEAN;
                    break;
                // A missing type falls back to -1 and so to UNKNOWN, which the check below
                // rejects.
                default:
                    valueType = Value.UNKNOWN;
            }
            // The bundle key and shared pref key must not be empty. Unknown values are ignored
            if (!TextUtils.isEmpty(bundleKey) && !TextUtils.isEmpty(sharedPrefKey) && valueType != Value.UNKNOWN) {
                // The format of pref key is "key" or "tableName/key".
                List<String> keyComponents = TextSplitter.withSeparator(new CharSeparator('/')).splitToList(sharedPrefKey);
                Object sharedPrefValue = null;
                // Keys with more than two parts, such as a/b/c, resolve to nothing, and the entry
                // is skipped.
                if (keyComponents.size() <= 2 && !keyComponents.isEmpty()) {
                    SharedPreferences prefs = keyComponents.size() == 1
                            ? PreferenceManager.getDefaultSharedPreferences(context)
                            : context.getSharedPreferences(keyComponents.get(0), Context.MODE_PRIVATE);
                    String key = keyComponents.size() == 1 ? keyComponents.get(0) : keyComponents.get(1);
                    // Reading through getAll returns the stored object, so its actual type can be
                    // checked with instanceof instead of a typed getter failing on a mismatch.
                    Map<String, ?> allPrefs = prefs.getAll();
                    sharedPrefValue = allPrefs.get(key);
                }
                if (sharedPrefValue != null) {
                    switch (valueType) {
                        // The number type accepts Integer, Long and Float and keeps each in the
                        // matching Bundle type; any other stored type, such as a String, is
                        // skipped.
                        case INTEGER:
                            if (sharedPrefValue instanceof Integer) {
                                bundle.putInt(bundleKey, (Integer) sharedPrefValue);
                            } else if (sharedPrefValue instanceof Long) {
                                bundle.putLong(bundleKey, (Long) sharedPrefValue);
                            } else if (sharedPrefValue instanceof Float) {
                                bundle.putFloat(bundleKey, (Float) sharedPrefValue);
                            }
                            break;
                        case STRING:
                            if (sharedPrefValue instanceof String) {
                                bundle.putString(bundleKey, (String) sharedPrefValue);
                            }
                            break;
                        case BOOLEAN:
                            if (sharedPrefValue instanceof Boolean) {
                                bundle.putBoolean(bundleKey, (Boolean) sharedPrefValue);
                            }
                            break;
                        case UNKNOWN:
                            break;
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Internal type tag for mapping entries; UNKNOWN covers every type code other than 0, 1 and 2.
     */
    private enum Value {
        INTEGER,
        STRING,
        BOOLEAN,
        UNKNOWN
    }
}
