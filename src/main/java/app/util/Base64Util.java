package app.util;

import android.util.Base64;

/** Base64 text for bytes kept in JSON (the vault key file). */
public final class Base64Util {
    private Base64Util() {
    }

    /**
     * DEFAULT decoding also accepts line breaks, which NO_WRAP encoding never writes.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
