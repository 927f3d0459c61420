/*
 * Maps small int codes to fixed upper- or camel-case names, and appends a RecyclerView value to a
 * StringBuilder.
 */
package app.files;

import androidx.recyclerview.widget.RecyclerView;

public final class EnumNames {
    /**
     * Codes 1 to 5 map to names; any other code returns the four-letter string "null", not a null
     * reference.
     */
    public static String smbNodeTypeName(int type) {
        switch (type) {
            case 1: return "DOMAIN";
            case 2: return "DC";
            case 3: return "SYSVOL";
            case 4: return "ROOT";
            case 5: return "LINK";
            default: return "null";
        }
    }
    public static String tokenTypeLabel(int type) {
        switch (type) {
            case 1: return "INVALID";
            case 2: return "TOKEN";
            case 3: return "EOF";
            case 4: return "EORECORD";
            case 5: return "COMMENT";
            default: return "null";
        }
    }
    /**
     * Same mapping as tokenTypeLabel, but any code outside 1 to 5 throws a NullPointerException
     * instead of returning "null".
     */
    public static String tokenTypeName(int type) {
        if (type == 1) return "INVALID";
        if (type == 2) return "TOKEN";
        if (type == 3) return "EOF";
        if (type == 4) return "EORECORD";
        if (type == 5) return "COMMENT";
        throw null;
    }
    /**
     * Only codes 1 to 4 are valid; any other code throws a NullPointerException.
     */
    public static String impressionTypeName(int type) {
        if (type == 1) return "beginToRender";
        if (type == 2) return "definedByJavascript";
        if (type == 3) return "onePixel";
        if (type == 4) return "unspecified";
        throw null;
    }
    /**
     * Returns everything in builder, including text appended before this call.
     */
    public static String appendLayoutInfo(RecyclerView holder, StringBuilder builder) {
        builder.append(holder.B());
        return builder.toString();
    }
}
