package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log that the feedback mail attaches (AppUtils.sendFeedbackEmail): lines
 * "yyyy-MM-dd HH:mm:ss tag: message" appended to AppUtils.getLogFilePath(ctx)
 * (<dataDir>/<app label>_log.txt). A screen opens it in onCreate/onResume and closes it when it
 * stops; a line logged while closed goes to logcat only. When the file passes MAX_BYTES it becomes
 * "<name>.old" (replacing the previous one) and a new file is started.
 */
public final class AppLogger {
    public static final long MAX_BYTES = 256 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String path;
    private Writer writer;

    public AppLogger() {
    }

    /** Opens (or reopens) the log file for appending. */
    public synchronized void open(Context context) {
        // Closing first lets every onCreate/onResume call open() again without leaving the
        // previous writer open.
        close();
        try {
            path = AppUtils.getLogFilePath(context.getApplicationContext());
            File file = new File(path);
            // Rotation is checked only here; while open, the file keeps growing past MAX_BYTES
            // until the next open().
            if (file.length() > MAX_BYTES) {
                File old = new File(path + ".old");
                old.delete();
                // If the rename fails, appending goes on in the oversized file.
                file.renameTo(old);
            }
            writer = new OutputStreamWriter(new FileOutputStream(path, true), UTF8);
        } catch (IOException | RuntimeException e) {
            Log.w("AppLogger", "log file not opened: " + e);
            writer = null;
        }
    }

    /** Appends one line (and logs it to logcat). */
    public synchronized void log(String tag, String message) {
        // String.valueOf logs a null message as "null".
        Log.i(tag, String.valueOf(message));
        if (writer == null) {
            return;
        }
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + message + "\n");
            // Flushed per line, so the file is complete whenever the feedback mail attaches it.
            writer.flush();
        } catch (IOException e) {
            Log.w("AppLogger", "log write failed: " + e);
        }
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // nothing more to write
            }
            writer = null;
        }
    }
}
