package com.quarelia.filex;

import adsinit.InitListener;

/**
 * Ads init listener whose completion callback does nothing.
 */
public final class AdsInitCallback implements InitListener {
    @Override
    public final void onInitComplete() {
    }
}
