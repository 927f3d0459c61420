package errors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's one way to report a caught error: logs it with its stack trace and shows its message
 * in a toast (Toast.LENGTH_SHORT = 0 or Toast.LENGTH_LONG = 1). Safe to call from any thread: the
 * toast is posted to the main thread.
 */
public final class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable error, Context context, int toastLength) {
        // String.valueOf keeps a null error from throwing; it is logged as "null".
        Log.e(TAG, String.valueOf(error), error);
        // Without a context, the error is logged and no toast is shown.
        if (context == null) {
            return;
        }
        String message = error == null ? null : error.getLocalizedMessage();
        if (message == null || message.isEmpty()) {
            // An exception with no message is shown by its class name, for example
            // "NullPointerException".
            message = error == null ? "Error" : error.getClass().getSimpleName();
        }
        // The application context is used so a posted toast does not keep an activity alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String text = message;
        // Any length other than LENGTH_LONG, such as 5, is shown as LENGTH_SHORT.
        final int length = toastLength == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, length).show();
            }
        };
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
