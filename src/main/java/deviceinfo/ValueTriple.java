package deviceinfo;

import java.util.ArrayList;


/**
 * Reader of /proc/cpuinfo values: the vendor, the model name and the core count.
 */
public final class ValueTriple {
    public Object vendorId;
    public Object modelName;
    public int coreCount;

    public ValueTriple() {
        vendorId = "unknown";
        modelName = "unknown";
        coreCount = 1;
    }

    /** The value of the last line of lines that starts with key (see parseValue). */
    public String findValue(final ArrayList < String > lines, String key) {
        return parseValue(lines, key);
    }
    /**
     * Returns the last line starting with r. Every occurrence of r and every colon is removed,
     * then the result is trimmed. Gives "unknown" when no line matches.
     */
    public String parseValue(final ArrayList < String > responseReader, String r) {
        String result = "unknown";
        for (final String property : responseReader)
            if (property.startsWith(r))
                result = property.replace(r, "").replace(":", "").trim().replaceAll("^\\s+", " ");
        return result;
    }
}
