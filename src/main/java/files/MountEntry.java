/*
 * Parses /proc/mounts into one MountEntry per line that has at least four whitespace-separated
 * fields. Any fields after the fourth (dump and pass numbers) are dropped. The entries are
 * returned in file order.
 */
package files;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of /proc/mounts: device, mount point, file system type and mount options.
 */
public final class MountEntry {
    /**
     * Fields default to empty strings, so a MountEntry never holds null.
     */
    public String device = "";
    public String mountPoint = "";
    public String type = "";
    public String options = "";

    /** Reads /proc/mounts; an unreadable file gives an empty list. */
    public static List<MountEntry> getMounts() {
        List<MountEntry> mounts = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first stops leading whitespace from producing an empty first field.
                // "/dev/block/dm-0 / ext4 ro,seclabel 0 0" gives the device "/dev/block/dm-0", the
                // mount point "/", the type "ext4" and the options "ro,seclabel". Escapes such as
                // \040 for spaces are kept as written.
                String[] parts = line.trim().split("\\s+");
                // Short lines are skipped, including blank ones, since splitting "" yields a
                // single element.
                if (parts.length < 4) {
                    continue;
                }
                MountEntry entry = new MountEntry();
                entry.device = parts[0];
                entry.mountPoint = parts[1];
                entry.type = parts[2];
                entry.options = parts[3];
                mounts.add(entry);
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return mounts;
    }
}
