/*
 * Opens the Recent Files category on the main activity, with the adapter's storage roots, when its
 * row is clicked.
 */
package app.files.ui;

import android.view.View;

import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;

import app.util.StorageHelper;

public final class RecentFilesClickListener implements View.OnClickListener {
    public final RecentAdapter owner;

    public RecentFilesClickListener(RecentAdapter recentAdapter) {
        this.owner = recentAdapter;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored while the helper reports itself blocked.
        if (!owner.helper.isBlocked()) {
            // The callback must be a SuperExploperActivity, since any other host type fails the
            // cast below.
            BrowserHost host = owner.callback;
            ArrayList<StorageHelper.VolumeInfo> arrayList = owner.storageRoots;
            ((SuperExploperActivity) host).openCategory("Recent Files", arrayList);
        }
    }
}
