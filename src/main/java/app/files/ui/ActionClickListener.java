/*
 * Click handler that does nothing while the adapter's helper reports isBlocked; otherwise it takes
 * the FileItem stored as the clicked view's tag and hands it to removeFavourite.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

public final class ActionClickListener implements View.OnClickListener{
    public final RecentAdapter selectionHandler;

    public ActionClickListener(RecentAdapter val) {
        selectionHandler = val;
    }

    @Override
    public final void onClick(View view) {
        if (selectionHandler.helper.isBlocked()) return;
        FileItem item = (FileItem) view.getTag();
        selectionHandler.removeFavourite(item);
    }
}
