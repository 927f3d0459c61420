/*
 * Click handler that removes the favourite stored as the clicked view's tag from the adapter. It
 * ignores clicks while the adapter's helper reports blocked.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

public final class RemoveFavouriteClickListener implements View.OnClickListener {

    public final RecentAdapter browser;

    public RemoveFavouriteClickListener(RecentAdapter adapter) {
        browser = adapter;
    }

    @Override
    public void onClick(View view) {
        if (browser.helper.isBlocked()) {
            return;
        }
        FileItem item = (FileItem) view.getTag();
        browser.removeFavourite(item);
    }
}
