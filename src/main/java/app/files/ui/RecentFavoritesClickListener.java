/*
 * Opens the "Recent Fav" category in the hosting activity with the owner's storage roots, and
 * ignores clicks while the owner's helper reports blocked.
 */
package app.files.ui;

import android.view.View;

import com.quarelia.filex.SuperExploperActivity;
import app.util.StorageHelper;

import java.util.ArrayList;

public final class RecentFavoritesClickListener implements View.OnClickListener
{
    public final RecentAdapter owner;

    @Override
    public final void onClick(View unused)
    {
        if (owner.helper.isBlocked())
        {
            return;
        }
        {
            BrowserHost callback = owner.callback;
            String category = "Recent Fav";

            // The callback is cast to SuperExploperActivity, so the owner's callback must be that
            // activity.
            ArrayList<StorageHelper.VolumeInfo> roots = owner.storageRoots;
            ((SuperExploperActivity) callback).openCategory(category, roots);
        }
    }

    public RecentFavoritesClickListener(RecentAdapter owner)
    {
        this.owner = owner;
    }
}
