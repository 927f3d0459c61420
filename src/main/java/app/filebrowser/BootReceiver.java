/*
 * Re-arms saved schedule jobs after the device finishes booting. On the boot broadcast it reads
 * the jobs from the schedules folder under the app data directory, parses each job's stored date
 * and time, and turns its interval name into a repeat period in milliseconds. It then hands the
 * job, the period and a Bounds holding the split-out date and time fields to
 * SqliteMasterHelper.scheduleJob. Jobs whose date cannot be parsed are logged and skipped.
 * One-time jobs past their window have their folder removed instead of being scheduled, and
 * repeating jobs past that window are moved to tomorrow's date.
 */
package app.filebrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Other broadcasts reach this receiver without effect; only the boot-completed action does
        // any work.
        if (intent.getAction().equals(
                "android.intent.action.BOOT_COMPLETED")) {
            ArrayList<String> results = new ArrayList<String>();
            String scheduleFolder = SqliteMasterHelper.getDataDirFromContext(context) + "/schedules";
            ArrayList<ScheduleJob> jobs
                    = SqliteMasterHelper.readScheduleJobs(scheduleFolder);
            for (int i = 0; i < jobs.size(); i++) {
                ScheduleJob job = jobs.get(i);
                String s = "Boot time, job sid=" + job.sid;


                // The job's date and time strings are joined with one space and must match this
                // day-first, 24-hour pattern.
                final DateFormat df1 = new SimpleDateFormat(
                        "dd-MM-yyyy HH:mm:ss");
                String dateStr = job.date + " " + job.time;
                Date dt = new Date();
                Bounds tv = new Bounds();
                try {
                    // A failed parse logs the raw text and skips the job, so nothing is scheduled
                    // or deleted for it.
                    dt = df1.parse(dateStr);
                } catch (ParseException e) {
                    SqliteMasterHelper.appendScheduleLog(context, "date time parse failed: " + dateStr);
                    continue;
                }
                s += ", date " + dt.toString();
                // Bounds serves as a plain holder here. left is the day of month and top the
                // zero-based month, so March gives 2. right is the full year, since getYear counts
                // from 1900. bottom, width and height carry hours, minutes and seconds.
                tv.left = dt.getDate();
                tv.top = dt.getMonth();
                tv.right = 1900 + dt.getYear();

                tv.bottom = dt.getHours();
                tv.width = dt.getMinutes();
                tv.height = dt.getSeconds();

                s += ", interval=" + job.interval;
                // Period in milliseconds. Onetime and any interval name not listed below keep 0.
                // Daily is 86,400,000, which still fits the int arithmetic before it widens to
                // long.
                long freq = 0;
                if (!job.interval.equals("Onetime")) {
                    if (job.interval.equals("EveryMinute"))
                        freq = 60 * 1000;
                    else if (job.interval.equals("Every5Minute"))
                        freq = 5 * 60 * 1000;
                    else if (job.interval.equals("Hourly"))
                        freq = 60 * 60 * 1000;
                    else if (job.interval.equals("Daily"))
                        freq = 24 * 60 * 60 * 1000;
                }
                // dt1 is the job time plus one calendar month, and both branches below use it as
                // the window. For example, a job stored for the 10th stays inside the window until
                // the same time on the 10th of the next month.
                Date today = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                c.add(Calendar.MONTH, 1);
                Date dt1 = c.getTime();
                SqliteMasterHelper.appendScheduleLog(context, s);
                if (job.interval.equals("Onetime")) {
                    // A one-time job is scheduled with period 0 while boot happens inside the
                    // window. After the window, the job's folder schedules/<name> is removed
                    // instead.
                    if (today.before(dt1)) {
                        SqliteMasterHelper.appendScheduleLog(context, "Boot: " + " freq=once, set now, after today "
                                + today.toString() + ", sch "
                                + dt1.toString());
                        SqliteMasterHelper.scheduleJob(context, freq, tv, job);
                    } else {
                        SqliteMasterHelper.appendScheduleLog(context, "Boot: " + " freq=once, ignore, after");
                        File foldersToDelete = null;
                        String delDir = scheduleFolder + "/" + job.name;
                        foldersToDelete = new File(delDir);
                        SqliteMasterHelper.appendScheduleLog(context, "deleted" + delDir);
                        foldersToDelete.delete();
                    }
                } else {
                    // A repeating job inside the window keeps its stored fields; only the else
                    // branch rewrites them.
                    if (today.before(dt1)) {
                        SqliteMasterHelper.appendScheduleLog(context, "Boot: " + " freq=daily, current time is before "
                                + today.toString() + " , sch "
                                + dt1.toString());
                    } else {
                        String later = "Boot: " + " freq=daily, current time is later "
                                + today.toString() + " , sch "
                                + dt1.toString();

                        // reschedule for tomorrow
                        Calendar cal = Calendar.getInstance();
                        // The date comes from now plus one day. bottom, width and height keep the
                        // job's own hour, minute and second, so the job keeps its time of day.
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                        Date date = cal.getTime();
                        tv.left = date.getDate();
                        tv.top = date.getMonth();
                        tv.right = 1900 + date.getYear();
                        SqliteMasterHelper.appendScheduleLog(context, later);
                    }
                    // Reached for every repeating job, whether or not the date fields were moved.
                    SqliteMasterHelper.scheduleJob(context, freq, tv, job);
                }

            }
        }

    }

}
