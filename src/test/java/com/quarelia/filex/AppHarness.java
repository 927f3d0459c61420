package com.quarelia.filex;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.AndroidKeyStore;
import device.MediaStoreIndex;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in Robolectric as a user finds it, lets its background tasks finish, and reads its window. */
public final class AppHarness {

    /**
     * Static helpers only.
     */
    private AppHarness() {
    }

    /**
     * The device's shared storage, mounted as on a phone: the public folders (Download, Music, ...) and the app's
     * own folders on emulated storage inside it, the media store indexing it and the key store provider in place.
     */
    public static File mountStorage() {
        // Creates the folder under Robolectric's temporary root. Both the storage directory and
        // the public directory point at it, so Download, Music and the other public folders
        // resolve inside it.
        File storage = ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own external folders count as emulated, as on a phone without a removable
        // card.
        for (File dir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageEmulated(dir, true);
        }
        Robolectric.setupContentProvider(MediaStoreIndex.class, MediaStore.AUTHORITY);
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // the old one is removed first to put a fresh instance in place for each test.
        Security.removeProvider(AndroidKeyStore.NAME);
        Security.addProvider(new AndroidKeyStore());
        return storage;
    }

    /** All-files access is the user's grant in system settings. */
    public static void grantAllFilesAccess() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the app-op to allowed for this app's uid and package, as the user's switch in
        // system settings does.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Builds the launcher activity through its launcher intent and lets its start-up tasks run. */
    public static SuperExploperActivity startHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SuperExploperActivity.class.getName());
        ActivityController<SuperExploperActivity> controller =
                Robolectric.buildActivity(SuperExploperActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until the background tasks are done and nothing is left to run. */
    public static void settle() {
        // AsyncTask's pool is a ThreadPoolExecutor on the platform, so its active count and queue
        // can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A wall-clock cap of 20 s keeps a task that never ends from hanging the test. When the
        // cap is reached this returns without an error.
        long end = System.currentTimeMillis() + 20000;
        // Needs three quiet rounds in a row, about 150 ms. A task that ends can post to the
        // looper, and that post can start another task, so a single quiet check can fall between
        // the two.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                // A real sleep, so the background threads get time to run.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lays out the window at a phone's size and draws it into a PNG. */
    public static File drawWindow(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A phone-sized window in pixels. EXACTLY specs force the whole window to that size.
        int width = 1080, height = 2220;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the output folder if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest are kept trimmed, so callers can match whole
            // strings.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static {
        // The device's own address is loopback here, so the SMB host scan walks 127.0.0.x only.
        app.util.NetUtils.deviceAddress = java.net.InetAddress.getLoopbackAddress();
    }

    /** A Google account on the device, whose Drive the Drive stand-in serves from this folder on loopback. */
    public static void serveGoogleDrive(String account, File folder) throws java.io.IOException {
        standin.DriveSignIn.addAccount(account);
        drive.DriveClient.tokenSource = new standin.DriveSignIn();
        drive.DriveClient.rootUrl = new standin.DriveServer(folder).rootUrl();
    }

    /** Builds the second launcher entry, the SQLite browser's tabbed home, through its launcher intent. */
    public static app.filebrowser.MainActivity startSqliteHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), app.filebrowser.MainActivity.class.getName());
        app.filebrowser.MainActivity home =
                Robolectric.buildActivity(app.filebrowser.MainActivity.class, intent).setup().get();
        // Lets the start-up tasks finish before the caller reads the screen.
        settle();
        return home;
    }

    /**
     * Dropbox's servers and its sign-in are stand-ins (stubs/standin/dropbox) over this folder: the app's
     * Dropbox setting points at the server on 127.0.0.1, and the device's browser opens the sign-in for
     * the server's web host.
     */
    public static standin.dropbox.DropboxServer startDropbox(File folder) throws java.io.IOException {
        standin.dropbox.DropboxServer server = standin.dropbox.DropboxServer.start(folder);
        // Both the host and the requestor are replaced, so every client call goes to the local
        // server.
        androidx.biometric.DropboxClients.host = server.host();
        androidx.biometric.DropboxClients.httpRequestor = server.requestor();
        Context context = RuntimeEnvironment.getApplication();
        android.content.ComponentName signIn = new android.content.ComponentName(context, standin.dropbox.DropboxSignIn.class);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("https");
        web.addDataAuthority(server.host().getWeb(), null);
        // The activity is registered first, so the filter has a component to attach to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(signIn);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(signIn, web);
        return server;
    }

    /**
     * Runs the screens the caller started, as the device does: the caller pauses; each started screen
     * opens (one already open that is not launched as "standard" gets the Intent instead) and what it
     * starts runs in turn, until none is left; then the caller, back on top, resumes.
     */
    public static void runStarted(Activity caller) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.app.Instrumentation instrumentation =
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The caller pauses before any started screen opens, as on a device.
        instrumentation.callActivityOnPause(caller);
        // Keyed by activity class name. A later build of the same class replaces the earlier
        // controller.
        java.util.Map<String, ActivityController<? extends Activity>> open = new java.util.HashMap<>();
        Intent intent;
        // Screens started by a screen opened in this loop are queued too, so the loop runs until
        // nothing is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            android.content.pm.ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
            ActivityController<? extends Activity> screen = open.get(info.name);
            // LAUNCH_MULTIPLE is the "standard" mode. Any other mode reuses the open screen
            // through onNewIntent.
            if (screen != null && info.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                screen.newIntent(intent);
            } else {
                open.put(info.name, Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup());
            }
            // Runs the new screen's posted work, which may start further screens before the next
            // poll.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The caller resumes only after every started screen has run, and then its own tasks are
        // settled.
        instrumentation.callActivityOnResume(caller);
        settle();
    }
}
