/*
 * Long-press handler for rows in the recent list. Only when the adapter shows recent files does it
 * toggle the pressed row's selection, using the item tagged on the view with its checkbox and row
 * view.
 */
package app.files.ui;

import android.view.View;

import app.model.FileItem;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class RecentFileLongClickListener implements View.OnLongClickListener {

    public final RecentAdapter browser;
    public final SolveVel checkBox;
    public final View itemView;

    public RecentFileLongClickListener(RecentAdapter adapter, SolveVel cb, View iv) {
        browser = adapter;
        checkBox = cb;
        itemView = iv;
    }

    @Override
    public boolean onLongClick(View view) {
        if (browser.recentType.equals("Recent Files")) {
            FileItem item = (FileItem) view.getTag();
            browser.toggleSelection(item, checkBox, itemView, false);
        }
        // The press is always consumed, so no ordinary click follows, even for other list types.
        return true;
    }
}
