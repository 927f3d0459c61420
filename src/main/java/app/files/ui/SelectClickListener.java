/*
 * Click handler for a row: it reads the FileItem stored as the clicked view's tag and passes it,
 * with the row's SolveVel and view, to onItemSelect with false as the flag.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class SelectClickListener implements View.OnClickListener{
    public final RecentAdapter selectionHandler;
    public final SolveVel checkBox;
    public final View itemView;

    public SelectClickListener(RecentAdapter val,
                                 SolveVel checkBox,
                                 View itemView) {
        selectionHandler = val;
        this.checkBox = checkBox;
        this.itemView = itemView;

    }

    @Override
    public final void onClick(View view) {
        // The tag must hold a FileItem, or the cast throws ClassCastException.
        FileItem item = (FileItem) view.getTag();
        selectionHandler.onItemSelect(item, checkBox, itemView, false);
    }
}
