/*
 * Long-press counterpart of SelectClickListener: it reads the tagged FileItem and passes it, with
 * the row's SolveVel and view, to toggleSelection with true as the flag.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class SelectLongClickListener implements View.OnLongClickListener{
    public final RecentAdapter selectionHandler;
    public final SolveVel checkBox;
    public final View itemView;

    public SelectLongClickListener(RecentAdapter val,
                                        SolveVel checkBox,
                                        View itemView) {
        selectionHandler = val;
        this.checkBox = checkBox;
        this.itemView = itemView;

    }

    @Override
    public final boolean onLongClick(View view) {
        FileItem item = (FileItem) view.getTag();
        selectionHandler.toggleSelection(item, checkBox, itemView, true);
        // Returning true marks the long press as consumed, so no click follows it.
        return true;
    }
}
