package galranex;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Provides access to the current network type
 */
public class NetworkTypeProvider {

    /**
     * Returns the network type from the system
     */
    public int getNetworkType(Context context) {
        // Throws NullPointerException if the device exposes no telephony service.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }
}
