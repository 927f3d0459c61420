/*
 * Binder callback interface for permission results, received intents, preparation with an offline
 * config, closing and destruction.
 */
package app.ads;

import android.content.Intent;
import android.os.IInterface;

public interface AppLifecycleCallbacks extends IInterface {
    void onPermissionsResult(String[] strArr, int[] iArr, dynamic.ObjectWrapper wrapper);

    void onIntentReceived(Intent intent);

    void onPrepared(dynamic.ObjectWrapper wrapper, offline.OfflineConfig config);

    void onClosed(dynamic.ObjectWrapper wrapper);

    void onDestroy();
}
