/*
 * On each click, calls setChecked on the wrapped SolveVel with the negation of its current y
 * field.
 */
package solvevel;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class CheckBoxClickListener implements View.OnClickListener {
    public final SolveVel checkBox;

    public CheckBoxClickListener(SolveVel checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        checkBox.setChecked(!checkBox.y);
    }
}
