/*
 * Dialog button handler that saves a scheduled job's parameters to the file named by jobName and
 * then registers the job through SqliteMasterHelper. A writeLines result of 0 counts as failure:
 * only an error toast is shown, and the dialog and activity stay open. Otherwise it schedules the
 * job with the activity's interval, schedule and scheduleJob. It then shows a toast and enables
 * the BootReceiver component without killing the app. Finally it dismisses the dialog and finishes
 * the activity.
 */
package app.filebrowser;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.quarelia.sqlite.sqlitemasterpro2.QueryRunBatch;

public final class ScheduleJobClickListener implements DialogInterface.OnClickListener {
    public final QueryRunBatch activity;
    public final String jobName;

    public ScheduleJobClickListener(QueryRunBatch QueryRunBatch, String jobName) {
        this.activity = QueryRunBatch;
        this.jobName = jobName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Parent folders are made before writing; jobName must contain a parent directory, since
        // getParentFile returns null otherwise.
        new java.io.File(jobName).getParentFile().mkdirs();
        int scpk = SqliteMasterHelper.writeLines(jobName, activity.scheduleParams);
        if (scpk == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error: Could not add the scheduled job: name=");
            sb.append(activity.scheduleJob.name);
            sb.append(", job id=");
            sb.append(activity.scheduleJob.sid);
            Toast.makeText(activity.getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();
        } else {

            SqliteMasterHelper.scheduleJob(activity.getApplicationContext(), activity.interval, activity.schedule, activity.scheduleJob);

            StringBuilder sb = new StringBuilder();
            sb.append("New Scheduled job created: name=");
            sb.append(activity.scheduleJob.name);
            sb.append(", job id=");
            sb.append(activity.scheduleJob.sid);
            Toast.makeText(activity.getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();

            ComponentName receiver = new ComponentName(activity.getApplicationContext(), BootReceiver.class);
            PackageManager pm = activity.getApplicationContext().getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            dialog.dismiss();
            activity.finish();
        }
    }
}
