/*
 * Writes verbose log lines under the tag "Ads", but only when isLoggable allows it. Messages
 * longer than 4000 characters are cut by the splitter shared through BaseLogger, so one long
 * message becomes several log entries.
 */
package galranex;

import android.util.Log;

import java.util.Iterator;

import ads.LoggingFlags;
import ads.SplitStrategy;
import logging.BaseLogger;
import text.TextSplitter;

public final class AdsLogger extends BaseLogger {


    public static void logDebug(String str) {
        if (isLoggable()) {
            if (str != null && str.length() > 4000) {
                // Long messages are split into chunks; follow-up chunks use a separate tag.
                TextSplitter splitter = BaseLogger.splitter;
                Iterator it = ((SplitStrategy) splitter.strategy).iterator(splitter, str);
                boolean first = true;
                while (it.hasNext()) {
                    String chunk = (String) it.next();
                    if (first) {
                        Log.v("Ads", chunk);
                    } else {
                        Log.v("Ads-cont", chunk);
                    }
                    first = false;
                }
                return;
            }
            Log.v("Ads", str);
        }
    }

    public static void logDebugWithThrowable(String str, Throwable th) {
        if (isLoggable()) {
            Log.v("Ads", str, th);
        }
    }


    /**
     * Both conditions must hold: BaseLogger must report level 2 enabled and the verbose flag must
     * be true. If either is false, both log methods write nothing, including the variant that
     * takes a throwable.
     */
    public static boolean isLoggable() {
        return BaseLogger.isLevelEnabled(2) && (Boolean) LoggingFlags.verbose.get();
    }
}
