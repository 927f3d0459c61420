/*
 * Click listener that reads the FileItem tagged on the clicked view and passes it to
 * RecentAdapter.onItemSelect, together with the checkbox and row view captured when the listener
 * was built.
 */
package app.files.ui;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

 public final class CheckBoxClickListener implements View.OnClickListener {

    public final RecentAdapter owner;
    public final SolveVel checkBox;
    public final View rowView;

    public CheckBoxClickListener(RecentAdapter owner, SolveVel checkBox, View rowView) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.rowView = rowView;
    }


    @Override
    public void onClick(View view) {
        app.model.FileItem file = (app.model.FileItem) view.getTag();

        this.owner.onItemSelect(file, this.checkBox, this.rowView, true);

    }
}
