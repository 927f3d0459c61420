package db;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SQLite browser's log, <dataDir>/sqlitemaster.log (+ ".old"), which its feedback mail reads
 * (SqliteMasterHelper). MainActivity sets logPath, level, maxSize and logFile, calls prepare()
 * and then opens writer. Levels: write() always records, log() from level 1, t() (trace) from
 * level 2. Before the writer is open, lines go to logcat only.
 */
public final class Logger {
    public static final String TAG = "SqliteMaster";
    public static String logPath;
    public static int level = 1;
    /**
     * The size limit is in bytes; prepare() rolls the log over only once it grows past 30000.
     */
    public static long maxSize = 30000;
    public static File logFile;
    public static BufferedWriter writer;

    private Logger() {
    }

    /** Rolls an over-long log over to "<logPath>.old" and starts a new, empty one. */
    public static synchronized void prepare() {
        if (logFile == null && logPath != null) {
            logFile = new File(logPath);
        }
        if (logFile == null || logFile.length() <= maxSize) {
            return;
        }
        File old = new File(logFile.getPath() + ".old");
        // Only one old log is kept, so the previous ".old" file is deleted first.
        old.delete();
        // If the rename fails, the long log is kept and later lines are appended to it.
        if (logFile.renameTo(old)) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /** Records the message whatever the level. */
    public static void write(String message) {
        append("E", message);
    }

    /**
     * Records informational lines at level 1 and above; level 0 keeps only write() lines.
     */
    public static void log(String message) {
        if (level >= 1) {
            append("I", message);
        }
    }

    /** Trace line, kept only at level 2 and above. */
    public static void t(String message) {
        if (level >= 2) {
            append("T", message);
        }
    }

    private static synchronized void append(String kind, String message) {
        // Every line also goes to logcat, whether or not the file writer is open.
        Log.d(TAG, String.valueOf(message));
        if (writer == null) {
            return;
        }
        try {
            // The timestamp uses Locale.US so its digits stay ASCII whatever the device language.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + kind + " " + message);
            writer.newLine();
            // Flushing after each line keeps what was written in the file if the process dies.
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "log write failed", e);
        }
    }
}
