/*
 * Offers a shared instance that reads the platform SDK extension version for one fixed extension
 * id.
 */
package telmevan;

import android.os.ext.SdkExtensions;

public final class TelmeVan2 {
    public static final TelmeVan2 INSTANCE = new TelmeVan2();

    // 1000000 is the AdServices extension id.
    public final int getVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }
}
