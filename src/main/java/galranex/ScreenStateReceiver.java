/*
 * Registers one receiver for screen-on, screen-off and user-present broadcasts on the application
 * context, once per instance. At that moment it reads two client flags: one decides how the
 * receiver is exported, the other how unregister behaves.
 */
package galranex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.WeakHashMap;

import ads.ConfigFlags;
import adsconfig.ClientSettings;

public final class ScreenStateReceiver {
    public boolean registered = false;
    public Context appContext;

    public final WeakHashMap receiverMap = new WeakHashMap();

    public final ThumbnailFormat2 receiver = new ThumbnailFormat2(this);
    public boolean useWeakRegistry;

    @SuppressLint("UnprotectedReceiver")
    public final synchronized void register(Context context) {
        if (!this.registered) {
            Context appContextLocal = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            this.appContext = appContextLocal != null ? appContextLocal : context;
            ConfigFlags.init(this.appContext);
            // Read only at first registration, so later flag changes do not affect unregister.
            this.useWeakRegistry = (Boolean) ClientSettings.instance.flags.get(ConfigFlags.weakReceiverRegistry);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // RECEIVER_NOT_EXPORTED is passed only on API 33 and above with the flag on; otherwise
            // the two-argument registerReceiver is used.
            if (!(Boolean) ClientSettings.instance.flags.get(ConfigFlags.notExportedReceivers) || Build.VERSION.SDK_INT < 33) {
                this.appContext.registerReceiver(this.receiver, intentFilter);
            } else {
                this.appContext.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            this.registered = true;
        }
    }

    public final synchronized void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        // With the weak registry on, this only removes the receiver from receiverMap without
        // calling unregisterReceiver. registered is not reset here in either branch.
        if (this.useWeakRegistry) {
            this.receiverMap.remove(broadcastReceiver);
        } else {
            context.unregisterReceiver(broadcastReceiver);
        }

    }
}
