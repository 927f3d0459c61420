/*
 * Click listener that flips a SolveVel check box's checked state, so another view such as a label
 * can toggle the box when tapped.
 */
package app.adapters;

import android.view.View;

import com.github.lguipeng.library.solvevel.SolveVel;

public final class CheckToggleListener implements View.OnClickListener {
    public final SolveVel checkBox;

    public CheckToggleListener(SolveVel checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        SolveVel toggleCheckBox = this.checkBox;
        toggleCheckBox.setChecked(!toggleCheckBox.isChecked());
    }
}
