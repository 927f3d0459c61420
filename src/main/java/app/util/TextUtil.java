package app.util;

import java.util.Locale;

/** Small text helpers for the device-info pages and reports. */
public final class TextUtil {
    private TextUtil() {
    }

    /** The text, or "" for null. */
    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The text with its first letter upper-cased ("samsung" -> "Samsung"); null stays null. */
    public static String capitalize(String text) {
        // Empty text is returned unchanged, so substring(0, 1) never runs on it.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }
}
