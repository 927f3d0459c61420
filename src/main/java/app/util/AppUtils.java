/*
 * Static helpers for the app's activities, grouped around a few flows. Screen, theme and keyboard
 * helpers read system resources and services. Files in the app's data directory hold state: a log
 * file that sendFeedbackEmail attaches, a rate file whose first line decides whether
 * showRatePromptIfDue asks for a rating, and a ProVersion file read and written only through the
 * synchronized setProVersion. The path helpers take slash-separated strings. The reporting helpers
 * build text from device and memory data and hand it to other apps through intents.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.util.TextUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.InfoOkDialog;
import app.ads.DocumentsFilter;
import errors.ErrorReporter;
import app.factory.FileItemFactory;
import androidx.core.os.ConfigurationCompat;
import mailto.MailtoBuilder;
import app.model.FileItem;
import app.files.ui.FileIntents;

import com.quarelia.filex.FileXPremium;
import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class AppUtils {
    public final static int DEFAULT_VALUE = 0;

    /**
     * Uses the first locale of the activity's configuration for digit grouping, e.g. 1234567
     * becomes "1,234,567" under US English; with no locale it keeps the plain digits.
     */
    public static String formatNumber(Activity activity, long number) {
        Locale curLocale = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0);
        String value = ("" + number);

        if (curLocale != null) {
            value = NumberFormat.getInstance(curLocale).format(number);
        }

        return value;
    }

    public static void applyStatusBarMargin(Activity activity, View view) {
        // Runs only when the system defines a status bar height. The view's layout params must be
        // MarginLayoutParams or the cast throws, and only the top margin changes.
        if (getStatusBarHeight(activity) > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, getStatusBarHeight(activity), params.rightMargin, params.bottomMargin);
            view.requestLayout();
        }
    }

    @SuppressLint({"NewApi"})
    public static int getScreenWidth(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static void dismissDialogSafely(DialogFragment dialog) {
        if (dialog == null)
            return;

        Dialog dlg = dialog.getDialog();

        // Dismisses only when a dialog exists and is showing; any exception from dismiss is
        // ignored.
        if (dlg != null && dlg.isShowing())
            try {
                dialog.dismiss();
            } catch (Exception ex) {
            }
    }

    /**
     * Sends a support mail through a mailto: intent. With addLogs the body is the header and the
     * current log file; the log of the same path plus ".old" is added after a "<o>" marker while
     * the text is under 5000 characters.
     */
    public static void sendFeedbackEmail(String header, Activity activity, boolean addLogs) {
        Context c = activity.getApplicationContext();
        String subject = c.getString(R.string.app_name) + " contact developer";
        String text = "";

        if (addLogs) {
            subject += " (log)";

            String logData = FileUtil.getLogDataFromFileAsString(getLogFilePath(c));

            // An empty or missing log leaves the body empty, so the header is dropped too.
            if (logData == null || logData.equals("")) {
                text = "";
            } else {
                text = "Please verify the following text before send. The information will be used for support.";
                text += header;
                text += logData;
            }

            if (text.length() < 5000) {
                logData = FileUtil.getLogDataFromFileAsString(getLogFilePath(c) + ".old");
                if (logData != null && !logData.equals("")) {
                    text += "<o>\n";
                    text += logData;
                }
            }
        }

        MailtoBuilder emailIntentBuilder = new MailtoBuilder(activity);
        // The recipient must pass the platform email pattern; otherwise IllegalArgumentException
        // is thrown before any intent is built.
        if (!Patterns.EMAIL_ADDRESS.matcher("feedback@mail.example").matches()) {
            throw new IllegalArgumentException("Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)");
        }
        emailIntentBuilder.to.add("feedback@mail.example");
        MailtoBuilder.checkNotNull(subject);
        if (subject.indexOf('\r') != -1 || subject.indexOf('\n') != -1) {
            throw new IllegalArgumentException("Argument must not contain line breaks");
        }
        emailIntentBuilder.subject = subject;
        MailtoBuilder.checkNotNull(text);
        // Normalizes line endings in three steps so every break ends up as CRLF: CRLF to LF, lone
        // CR to LF, then LF to CRLF. Doing the last step first would double existing CRLFs.
        emailIntentBuilder.body = text.replaceAll("\r\n", "\n").replace('\r', '\n').replaceAll("\n", "\r\n");

        // Build the mailto: URI from recipients, subject and body
        StringBuilder mailto = new StringBuilder(1024);
        mailto.append("mailto:");
        emailIntentBuilder.appendRecipients(mailto, emailIntentBuilder.to);
        // Each append call returns a flag that goes into the next call, chaining cc, bcc, subject
        // and body into one query string.
        boolean hasCc = emailIntentBuilder.appendRecipientParameter(mailto, "cc", emailIntentBuilder.cc, false);
        boolean hasBcc = emailIntentBuilder.appendRecipientParameter(mailto, "bcc", emailIntentBuilder.bcc, hasCc);
        boolean hasSubject = emailIntentBuilder.appendParameter(mailto, "subject", emailIntentBuilder.subject, hasBcc);
        emailIntentBuilder.appendParameter(mailto, "body", emailIntentBuilder.body, hasSubject);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto.toString()));
        try {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. If no
            // app can handle the mailto intent, nothing happens.
            if (!(emailIntentBuilder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            emailIntentBuilder.context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        // Picks the system dimension name by orientation and returns 0 when the platform has no
        // such resource.
        int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge screen-size buckets of the configuration.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the keyboard first, then posts a DismissDelayRunnable to the UI thread, which
     * dismisses the dialog 500 ms later.
     */
    public static void dismissDialogDelayed(Activity activity, View view, DialogFragment dialog) {
        hideKeyboard(activity, view);
        activity.runOnUiThread(new DismissDelayRunnable(dialog));
    }

    public static void openPremiumActivity(Activity activity) {
        Intent i = new Intent(activity.getApplicationContext(), FileXPremium.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public static String buildRequestKey(String prefix) {
        // Wraps the prefix, e.g. "Feedback" gives "requestFeedbackKey".
        return "request" + prefix + "Key";
    }

    public static void showSnackbar(Activity activity, View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        // The background color is the raw data of the theme's snackBarColor attribute.
        snackbar.getView().setBackgroundColor(AppUtils.resolveThemeAttribute(activity, R.attr.snackBarColor));
        snackbar.show();
    }

    public static void cancelTask(AsyncTask task) {
        // Null-safe; cancel(true) may interrupt a running task.
        if (task != null && !task.isCancelled())
            task.cancel(true);
    }

    /**
     * Keeps the items whose getId2 equals any given name, in item order. The break adds each item
     * at most once even if names repeat.
     */
    public static ArrayList<FileItem> filterItemsByName(ArrayList<String> names, ArrayList<FileItem> items) {
        ArrayList<FileItem> selItems = new ArrayList<FileItem>();
        for (FileItem item : items) {
            for (String name : names) {
                if (name.equals(item.getId2())) {
                    selItems.add(item);
                    break;
                }
            }
        }
        return selItems;
    }

    /**
     * Looks up the package's data directory; on NameNotFoundException it shows the message as a
     * toast and returns null.
     */
    public static String getActivityDataDir(Activity activity) {
        try {
            String packageName = activity.getApplicationContext().getPackageName();
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    public static String getAppDataDir(Context c) {
        try {
            String packageName = c.getPackageName();
            ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(c, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Shortens a name to maxLength characters, keeping the extension after a "-." marker. E.g.
     * "photograph.jpeg" with 10 gives "phot-.jpeg". A name without a dot, or one starting with its
     * only dot, is cut and ends with "-", e.g. "abcdefghijkl" with 8 gives "abcdefg-". maxLength
     * of 5 or less returns the name unchanged.
     */
    public static String truncateFileName(String fileName, int maxLength) {
        if (maxLength <= 5)
            return fileName;

        if (fileName.length() > maxLength) {

            int extPosition = fileName.lastIndexOf('.');

            if (extPosition > 0) {
                String ext = fileName.substring(extPosition + 1);
                String trimmedExt = ext;

                // An extension longer than maxLength - 2 is cut so that the "-." marker still
                // fits.
                if (ext.length() > (maxLength - 2))
                    trimmedExt = ext.substring(0, (maxLength - 2));

                fileName = fileName.substring(0, maxLength - trimmedExt.length() - 2) + "-." + trimmedExt;
            } else {
                fileName = fileName.substring(0, maxLength - 1) + "-";
            }
        }

        return fileName;
    }

    /**
     * Scales by powers of 1000 with two decimals, e.g. 1500 gives log(1500)/log(1000) = 1.05, so u
     * = 1 and the result is "1.50 kB". Values under 1000, negatives included, print as plain
     * bytes.
     */
    public static String formatFileSize(long value) {
        // Metric prefixes, powers of 1000
        long thresh = 1000;
        String units = "kMGT";
        if (value < thresh) {
            return value + " B";
        }
        int u = (int) (Math.log(value) / Math.log(thresh));
        return String.format("%.2f %sB", value / Math.pow(thresh, u), "" + units.charAt(u - 1));
    }

    /**
     * Returns the part after the last slash, e.g. "/a/b.txt" gives "b.txt". "" and "/" come back
     * as they are, and a non-empty string with no slash gives "/".
     */
    public static String getFileName(String fullFilePath) {
        String pathNode = fullFilePath;

        if (!fullFilePath.equals("") && !fullFilePath.equals("/")) {
            int pos = fullFilePath.lastIndexOf("/");

            pathNode = "/";

            if (pos >= 0) {
                pathNode = fullFilePath.substring(pos + 1);
            }
        }

        return pathNode;
    }

    /**
     * The log file sits in the app data directory and is named after the app label plus
     * "_log.txt". If loading the label throws, the error is reported and the name part stays null.
     */
    public static String getLogFilePath(Context c) {
        String fName = null;
        try {
            PackageManager packageManager = c.getPackageManager();
            ApplicationInfo applicationInfo = c.getApplicationInfo();
            fName = applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception ex) {
            ErrorReporter.report(ex, c, 1);
        }
        return AppUtils.getAppDataDir(c) + "/" + fName + "_log.txt";
    }

    public static String getAppVersionName(Context c) {
        PackageManager manager = c.getPackageManager();
        // Falls back to "Unknown" when the package lookup fails.
        String version = "Unknown";
        try {
            version = manager.getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns everything before the last slash, e.g. "/a/b" gives "/a". A slash only at index 0,
     * no slash, or "/" itself gives "/", and "" stays "".
     */
    public static String getParentPath(String fullFilePath) {
        if (fullFilePath.equals(""))
            return "";

        String pathNode = "/";

        if (!fullFilePath.equals("/")) {
            int pos = fullFilePath.lastIndexOf("/");
            if (pos > 0) {
                pathNode = fullFilePath.substring(0, pos);
            }
        }

        return pathNode;
    }

    public static String getRateFilePath(Context c) {
        return getAppDataDir(c) + "/rateit.txt";
    }

    /**
     * Resolves the attribute through references and returns TypedValue.data, e.g. a color int for
     * a color attribute.
     */
    public static int resolveThemeAttribute(Activity activity, int attributeResourceId) {
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(attributeResourceId, tv, true);
        return tv.data;
    }

    /**
     * Returns null when the path is not a directory; File.list itself can also return null.
     */
    public static String[] listDirectory(String path) {
        String[] res = null;

        File directory = new File(path);

        if (directory.isDirectory()) {
            res = directory.list();
        }

        return res;
    }

    /**
     * The rate file counts as rated only if its first line contains "yes". openRatingPage writes
     * "yes" and RateResultListener writes "later".
     */
    public static boolean isRated(String filePath) {
        if (app.util.FileUtil.exists(filePath)) {
            ArrayList<String> data = FileUtil.getDataFromFile(filePath);
            if (data.size() > 0 && data.get(0).contains("yes"))
                return true;
        }
        return false;
    }

    public static void lockOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void applyCustomFont(TextView tv, Context c) {
        tv.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/TextMeOne-Regular.ttf"));
    }

    /**
     * Compares the default locale's language display name with "English" or "en"; any other
     * language keeps the current font.
     */
    public static void applyFontIfEnglish(TextView tv, Context c) {
        String lang = Locale.getDefault().getDisplayLanguage();
        boolean isEnglish = Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English");
        isEnglish = (isEnglish) || Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("en");

        if (isEnglish)
            applyCustomFont(tv, c);
    }

    /**
     * Returns true only when the rating dialog was shown. It stays silent if the rate file already
     * says rated, or if FileUtil reports the file's age as under 30.
     */
    public static boolean showRatePromptIfDue(FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        String rateFilePath = getRateFilePath(context);

        Log.v("l", "auto rate check");

        // Check if already rated
        if (isRated(rateFilePath)) {
            Log.v("l", "already rated");
            return false;
        }

        Log.v("l", "not rated yet");

        // Check the age of the rate file
        long age = FileUtil.lastUpdateAgeOfFile(rateFilePath);
        if (age < 30) {
            Log.v("l", "rate age < " + age);
            return false;
        }

        // Show rate me dialog
        InfoOkDialog dlgRate = new InfoOkDialog();
        Bundle args = new Bundle();

        args.putString("strKeyInfoTitle", context.getString(R.string.ratemereq));
        args.putString("strKeyInfoMsg", context.getString(R.string.raterequestmsg));
        args.putBoolean("srcKeyIScancelVisible", true);
        args.putString("srcKeyCanelLabel", context.getString(R.string.ratelater));
        args.putString("srcKeyOkLabel", context.getString(R.string.rateme));

        dlgRate.setArguments(args);
        // The listener is tied to the activity's lifecycle and receives the dialog's result under
        // the InfoOkDialog request key.
        activity.getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), activity, new RateResultListener(activity, rateFilePath));
        // The tag carries the current time, cast to int, so repeated prompts get different tags.
        dlgRate.show(activity.getSupportFragmentManager(), "dlg_info_rate_it_" + (int) System.currentTimeMillis());

        return true;
    }

    /**
     * Marks the app as rated before leaving, then opens the store app's page for this package. If
     * no app handles the market: scheme, it falls back to the Play Store web page.
     */
    public static void openRatingPage(Activity activity) {
        Context context = activity.getApplicationContext();
        String rateFilePath = getRateFilePath(context);

        if (!isRated(rateFilePath)) {
            Log.v("l", "was not rated, rate 5* clicked");
            FileUtil.util_write_string("yes", new File(rateFilePath));
        }

        String v = context.getPackageName();

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + v));
            activity.startActivity(browserIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + v)));
        }
    }

    /**
     * Shares a two-line plain-text report through a chooser: system release, device, SDK, app
     * name, version, total and available memory, then the exception message. A null exception
     * sends nothing.
     */
    public static void sendErrorReport(Activity activity, Exception ex) {
        if (ex == null)
            return;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        ArrayList<String> messageLines = new ArrayList<String>();
        messageLines.add(activity.getResources().getString(R.string.SYSTEM_SystemName) + ": " + TextUtil.orEmpty(android.os.Build.VERSION.RELEASE) + "/" + TextUtil.orEmpty(android.os.Build.DEVICE) + "/" + android.os.Build.VERSION.SDK_INT +
                "/" + activity.getResources().getString(R.string.app_name) + "/" + getAppVersionName(activity.getApplicationContext()) +
                "/" + "m: " + formatFileSize(mi.totalMem) + "/" + formatFileSize(mi.availMem) + " f");
        messageLines.add("Error: " + ex.getLocalizedMessage());

        String message = DocumentsFilter.joinLines(messageLines);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.setType("text/plain");
        activity.startActivity(Intent.createChooser(i, null));
    }

    /**
     * The pro flag is a file holding "yes" or "no"; these three wrappers differ only in the
     * arguments they pass to setProVersion.
     */
    public static void markProVersion(Context ctx) {
        AppUtils.setProVersion(ctx, "yes", true);
    }

    public static boolean isProVersion(Context ctx) {
        return AppUtils.setProVersion(ctx, null, false);
    }

    public static void clearProVersion(Context ctx) {
        AppUtils.setProVersion(ctx, "no", true);
    }

    /**
     * Builds two text lines: platform and app version, then memory use and the screen density
     * bucket. A failed version lookup leaves "unknown".
     */
    public static String getDeviceInfo(Activity activity) {
        String version = "unknown";

        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }

        String data = "Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ", app version " + version + "\n";

        //RAM
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(activity.getApplicationContext().ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Percent is used memory over total, truncated. E.g. total 4,000,000,000 and available
        // 1,000,000,000 give 3,000,000,000 used, p=75, and "3.00 GB/4.00 GB".
        long mem_used = mi.totalMem - mi.availMem;
        int mempart = 0;
        // Guards against division by zero when total memory is reported as 0.
        if (mi.totalMem > 0) {
            float memUsed = (float)mem_used / (float)mi.totalMem;
            float memPart = (memUsed * 100.0f);
            mempart = (int)memPart;
        }

        String htm = formatFileSize(mem_used) + "/" + formatFileSize(mi.totalMem);

        data += "mem t/u=" + mi.totalMem + "/" + mem_used + ", h=" + htm + ", p=" + mempart + "%p";

        String screenType = "xxxhdpi";

        double density = activity.getApplicationContext().getResources().getDisplayMetrics().density;

        // Maps the density scale to the usual bucket names, checked from highest down; e.g. 2.625
        // falls in xhdpi. The initial value is always overwritten.
        if (density >= 4.0) {
            screenType = "xxxhdpi";
        } else if (density >= 3.0) {
            screenType = "xxhdpi";
        } else if (density >= 2.0) {
            screenType = "xhdpi";
        } else if (density >= 1.5) {
            screenType = "hdpi";
        } else if (density >= 1.0) {
            screenType = "mdpi";
        } else {
            screenType = "ldpi";
        }

        data += " " + screenType;

        data += "\n";

        return data;
    }

    public static void openNotePad(FileItem fileItem, Activity activity) {
        try {
            // Opens the file in the NotePad viewer together with its parent item; any failure is
            // reported instead of thrown.
            FileItem p = FileItemFactory.getParent(fileItem);
            FileIntents.startViewerActivity(activity, p, fileItem, "", NotePad.class);
        } catch (Exception ex) {
            ErrorReporter.report(ex, activity.getApplicationContext(), 1);
        }
    }

    /**
     * Hides the soft keyboard for the view's window; failures, such as a missing service or token,
     * are only logged.
     */
    public static void hideKeyboard(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception ex) {
            Log.e("l", String.valueOf(ex.getLocalizedMessage()));
        }
    }

    /**
     * if set = true will set a value
     * if set = false will get value
     */
    public static synchronized boolean setProVersion(Context ctx, String value, boolean set) {
        Log.v("l", "Sky setGetAppProVersion->");

        boolean res = false;
        String appProVersionFile = ctx.getDataDir() + "/ProVersion";

        try {

            if (set) {
                FileUtil.writeDataToFile(appProVersionFile, value);
                res = true;
            } else {
                if (FileUtil.readDataFromFile(appProVersionFile).equals("yes"))
                    res = true;
                else
                    res = false;
            }

        } catch (Exception ex) {
            res = false;
        }

        return res;
    }

    /**
     * With replace set, the first item with an equal getId2 is swapped in place and the list size
     * is unchanged; if none matches, or replace is false, the item is appended. Synchronization is
     * on the class, not on the list.
     */
    public static synchronized void addOrReplaceItem(boolean replace, ArrayList<FileItem> items, FileItem item) {
        if (replace) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId2().equals(item.getId2())) {
                    items.set(i, item);
                    return;
                }
            }
            items.add(item);
        } else {
            items.add(item);
        }
    }
}
