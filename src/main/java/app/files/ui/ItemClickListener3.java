/*
 * Click handler that passes the tagged FileItem to onItemSelect with no SolveVel and true as the
 * flag, whereas SelectClickListener passes its SolveVel and false.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

public final class ItemClickListener3 implements View.OnClickListener{
    public final RecentAdapter selectionHandler;
    public final View itemView;

    public ItemClickListener3(RecentAdapter val,
                                View v) {
        selectionHandler = val;
        itemView = v;

    }

    @Override
    public final void onClick(View view) {
        FileItem item = (FileItem) view.getTag();
        selectionHandler.onItemSelect(item, null, itemView, true);
    }
}
