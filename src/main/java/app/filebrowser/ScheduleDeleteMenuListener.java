/*
 * Handles the delete item of a scheduled job's popup menu by asking for confirmation. YES passes
 * the job name to ConfirmDeleteListener, which performs the removal, and NO goes to
 * CancelClickListener.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.quarelia.filex.R;

import java.util.Objects;

public final class ScheduleDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
	  public final String jobName;
	  public final SchedulerFragment fragment;

    public ScheduleDeleteMenuListener(SchedulerFragment fragment, String jobName) {
        this.fragment = fragment;
        this.jobName = jobName;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.schedule_delete) {

            Objects.requireNonNull(fragment);

            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
            alert.setTitle("Confirm Scheduler job deletion");
            String msg = "Do you really want to delete this schedler job " + jobName + "?";
            alert.setMessage(msg);
            alert.setPositiveButton("YES", new ConfirmDeleteListener(fragment, jobName));
            alert.setNegativeButton("NO", new CancelClickListener());
            Dialog alertDialog = alert.create();
            // The dialog's window exists only after create(), so the animation is set between
            // create and show.
            alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            alertDialog.show();
        }
        // Every menu item, including unhandled ones, is reported as consumed.
        return true;
    }

}
