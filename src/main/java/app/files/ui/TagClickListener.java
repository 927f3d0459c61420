/*
 * Passes the FileItem tagged on a clicked view to RecentAdapter.onItemClick, doing nothing while
 * the adapter's BusyGuard reports blocked or when the view has no tag.
 */
package app.files.ui;

import android.view.View;

public final class TagClickListener implements View.OnClickListener {
    public final RecentAdapter owner;
    public TagClickListener(RecentAdapter owner){
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        if(this.owner.helper.isBlocked())
            return;

        app.model.FileItem file = (app.model.FileItem) v.getTag();
        if (file == null)
            return;

        this.owner.onItemClick(file);
    }
}
