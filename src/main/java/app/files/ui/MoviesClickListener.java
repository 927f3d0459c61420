/*
 * Click handler for the movies tile. While the adapter's helper is not blocked, it has the
 * explorer activity open the MOVIES category over the adapter's storage roots.
 */
package app.files.ui;

import android.view.View;

import com.quarelia.filex.SuperExploperActivity;

public final class MoviesClickListener implements View.OnClickListener {

    public final RecentAdapter browser;

    public MoviesClickListener(RecentAdapter adapter) {
        browser = adapter;
    }

    @Override
    public void onClick(View view) {
        if (browser.helper.isBlocked()) {
            return;
        }
        ((SuperExploperActivity) browser.callback).openCategory("MOVIES", browser.storageRoots);
    }

}
