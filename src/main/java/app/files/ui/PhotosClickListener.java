/*
 * Click handler that asks the explorer activity to open the PHOTOS category over the adapter's
 * storage roots, unless the adapter's helper reports blocked.
 */
package app.files.ui;

import android.view.View;

import com.quarelia.filex.SuperExploperActivity;

public final class PhotosClickListener implements View.OnClickListener {

    public final RecentAdapter browser;

    public PhotosClickListener(RecentAdapter adapter) {
        browser = adapter;
    }

    @Override
    public void onClick(View view) {
        if (browser.helper.isBlocked()) {
            return;
        }
        ((SuperExploperActivity) browser.callback).openCategory("PHOTOS", browser.storageRoots);
    }

}
