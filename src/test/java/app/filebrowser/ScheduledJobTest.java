/*
 * A Robolectric test of SqliteMasterHelper.scheduleJob for two kinds of job. An export job writes
 * a query's rows to a CSV file, and a batch job runs an SQL file against the database. Each job is
 * scheduled and its alarm is read from the shadow AlarmManager. fire then hands the alarm's intent
 * straight to ScheduledJobReceiver. Afterwards the test checks the CSV lines, the inserted row and
 * a success line in the app's log.txt. The static pendingSession is reset first because static
 * state outlives a single test.
 */
package app.filebrowser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.sqlite.sqlitemasterpro2.ScheduledJobReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledJobTest {

    @Test
    public void armedExportAndBatchJobsRunWhenTheirAlarmsFire() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SuperExploperActivity.pendingSession = null;
        File storage = AppHarness.mountStorage();
        File db = new File(storage, "jobs.db");
        // Deleting first means the create table below never meets a table left from an earlier
        // run.
        db.delete();
        SQLiteDatabase setup = SQLiteDatabase.openOrCreateDatabase(db, null);
        setup.execSQL("create table items(id INTEGER, name TEXT)");
        setup.execSQL("insert into items values (1, 'pen')");
        setup.close();
        Bounds when = new Bounds();
        // Bounds carries the date and time: right is the year, top the zero-based month (MARCH is
        // 2), left the day, bottom the hour and width the minute. The due check below reads these
        // back as 2030-2-5 8:30.
        when.right = 2030; when.top = Calendar.MARCH; when.left = 5; when.bottom = 8; when.width = 30;

        ScheduleJob export = new ScheduleJob();
        export.sid = "7"; export.name = "nightly"; export.type = "export"; export.interval = "0";
        export.database = db.getPath(); export.query = "select * from items";
        export.exportFile = new File(storage, "nightly.csv").getPath();
        export.sep = ","; export.enclosedBy = "\""; export.addColHeader = "yes"; export.appendToExportFile = "no";
        // The second argument is the repeat interval in ms: 0 here, INTERVAL_HOUR for the batch
        // job, whose alarm interval is asserted.
        SqliteMasterHelper.scheduleJob(context, 0, when, export);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar.MONTH is zero-based, so March reads as 2 in the expected text.
        assertEquals("2030-2-5 8:30", due.get(Calendar.YEAR) + "-" + due.get(Calendar.MONTH) + "-"
                + due.get(Calendar.DAY_OF_MONTH) + " " + due.get(Calendar.HOUR_OF_DAY) + ":" + due.get(Calendar.MINUTE));
        fire(alarm.operation);
        // With headers on and a double quote as the enclosing character, the file is id,name then
        // 1,"pen". The text column is enclosed but the integer is not.
        assertEquals(Arrays.asList("id,name", "1,\"pen\""), Files.readAllLines(new File(export.exportFile).toPath()));

        File batchFile = new File(storage, "batch.sql");
        // The batch file opens with a comment line, so the count check passes only if that line
        // does not stop the insert after it.
        Files.write(batchFile.toPath(), "-- add a row\ninsert into items values (2, 'ink')\n".getBytes(StandardCharsets.UTF_8));
        ScheduleJob batch = new ScheduleJob();
        batch.sid = "8"; batch.name = "hourly"; batch.type = "batch"; batch.interval = "3600000";
        batch.database = db.getPath(); batch.batchFile = batchFile.getPath();
        SqliteMasterHelper.scheduleJob(context, AlarmManager.INTERVAL_HOUR, when, batch);
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        fire(alarm.operation);
        SQLiteDatabase check = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = check.rawQuery("select count(*) from items where name = ?", new String[]{"ink"})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        } finally {
            check.close();
        }
        String log = new String(Files.readAllBytes(new File(context.getApplicationInfo().dataDir, "log.txt").toPath()),
                StandardCharsets.UTF_8);
        // The export ran before the batch job, so its success line must still be in log.txt after
        // the batch run.
        assertTrue(log, log.contains("Successfully exported 1 rows into " + export.exportFile));
    }

    /**
     * The alarm going off: the system delivers the alarm's Intent to the receiver it names, which must be declared
     * in the manifest (Robolectric does not route explicit broadcasts to manifest receivers, so the test delivers it).
     */
    private static void fire(PendingIntent operation) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent fired = shadowOf(operation).getSavedIntent();
        assertTrue(operation.isBroadcast());
        // getReceiverInfo throws NameNotFoundException for a receiver missing from the manifest,
        // which fails the test; its result is not used.
        context.getPackageManager().getReceiverInfo(fired.getComponent(), 0);
        assertEquals(ScheduledJobReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is created by reflection from the intent's component name, as the system
        // would create it.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance();
        receiver.onReceive(context, fired);
        // Idling the main looper runs work the receiver posted before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.settle();
    }
}
