/*
 * Forwards a click to RecentAdapter.onItemClick with the FileItem tagged on the clicked view,
 * ignoring it while the adapter's BusyGuard is blocked or when the tag is null.
 */
package app.files.ui;

import android.view.View;

public final class ItemClickListener2 implements View.OnClickListener {
    public final RecentAdapter owner;
    public ItemClickListener2(RecentAdapter owner){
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
