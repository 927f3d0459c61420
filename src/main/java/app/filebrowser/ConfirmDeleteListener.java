/*
 * Deletes one scheduled job after the user confirms. It finds the job in the shared
 * SchedulerFragment.jobs list by its sid, cancels the alarm aimed at ScheduledJobReceiver for it,
 * deletes its file, removes it from the list and adapter, and logs the deletion. When no jobs
 * remain it also disables BootReceiver, and it finally refreshes the fragment's log view.
 */
package app.filebrowser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quarelia.sqlite.sqlitemasterpro2.ScheduledJobReceiver;

import java.io.File;
import java.util.Objects;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	public final SchedulerFragment fragment;
	public final String jobName;

    public ConfirmDeleteListener(SchedulerFragment fragment, String jobName) {
        this.fragment = fragment;
        this.jobName = jobName;
    }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
          // Fails fast with a NullPointerException if the listener was built without a fragment.
          Objects.requireNonNull(fragment);

          int index = -1;

          // There is no break, so if several jobs share the sid the last matching index wins; with
          // no match index stays -1 and the click does nothing.
          for(int idx = 0; idx < SchedulerFragment.jobs.size(); ++idx) {

              if(((SchedulerFragment.jobs.get(idx)).sid).equals(jobName)) {
                  index = idx;
              }
          }

          if(index >= 0) {
              ScheduleJob job = SchedulerFragment.jobs.get(index);

              Context context = fragment.getActivity().getApplicationContext();
              Intent intent = new Intent(context, ScheduledJobReceiver.class);

              String globInt = job.sid;
              // The sid must parse as a long or NumberFormatException ends the click; the int cast
              // keeps only its low 32 bits as the request code.
              long lng = Long.parseLong(globInt);
              int requestCode = (int) lng;
              // AlarmManager matches alarms by request code and intent target, so this
              // PendingIntent stands for the alarm registered for this job.
              PendingIntent alarmIntent =
                      PendingIntent.getBroadcast(context, requestCode,
                              intent, PendingIntent.FLAG_IMMUTABLE);

              AlarmManager alarmMgrA = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
              alarmMgrA.cancel(alarmIntent);
              // If the alarm has been set, cancel it.
              alarmIntent.cancel();

              // 0. delete file
              fragment.schedulesDir = SqliteMasterHelper.getDataDir(fragment.getActivity()) + "/schedules";
              // The job's file is named by job.name, not by its sid.
              String str1 = fragment.schedulesDir + "/" + job.name;
              new File(str1).delete();

              // 1. remove from adapter and list
              fragment.schedulerAdapter.items.remove(index);
              SchedulerFragment.jobs.remove(index);

              fragment.schedulerAdapter.notifyDataSetChanged();

              // 2. write to log
              SqliteMasterHelper.appendScheduleLog(context, "Deleted and cancelled a scheduled job: " + job.name);
              // With no jobs left there is nothing to restore at boot, so the boot receiver is
              // disabled; DONT_KILL_APP keeps the running app alive during the change.
              if(SchedulerFragment.jobs.size() == 0) {
                  ComponentName receiver = new ComponentName(context, BootReceiver.class);
                  PackageManager pm = context.getPackageManager();
                  pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                          PackageManager.DONT_KILL_APP);
                  SqliteMasterHelper.appendScheduleLog(context, "Disable resetting scheduler during boot");

              }

              // Reloads the log list so the lines just appended appear.
              fragment.loadLog(false);
          }

    }



}
