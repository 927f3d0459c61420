package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reads the sticky ACTION_BATTERY_CHANGED broadcast, which carries the battery status, level,
 * health, temperature, voltage and technology extras.
 */
public class BatteryStatusReader {

    private final Context context;

    public BatteryStatusReader(Context context) {
        this.context = context;
    }

    /** The last battery broadcast, or null when none has been sent yet. */
    public Intent getBatteryIntent() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing, so there is nothing to unregister. The call only
        // returns the sticky intent.
        return context.getApplicationContext().registerReceiver(null, filter);
    }
}
