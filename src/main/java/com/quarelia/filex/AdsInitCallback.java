/*
 * Serves as the completion listener passed to MobileAds.initialize; it ignores the reported
 * initialization status entirely.
 */
package com.quarelia.filex;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitCallback implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
