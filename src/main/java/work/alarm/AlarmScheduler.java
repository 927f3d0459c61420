/*
 * Sets and cancels exact alarms for work spec ids, using a per-spec integer system id as the
 * PendingIntent request code. setAlarm reuses the stored id after cancelling its earlier alarm, or
 * else takes a new id from the next_alarm_manager_id counter, advances it and records the pairing.
 * The helpers build the PendingIntent from the same context, workSpecId and systemId, so a cancel
 * matches the alarm set for that pair.
 */
package work.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import logging.Logger;

import workmanager.WorkManagerCore;

import workstore.PreferenceEntry;
import workstore.PreferenceStore;
import workstore.PreferenceStoreImpl;
import workstore.SystemIdEntry;
import workstore.SystemIdStoreImpl;

import workutil.IdAllocator;

public final class AlarmScheduler {
    public static final String TAG = Logger.tagOf("Alarms");

    /**
     * FLAG_NO_CREATE makes getService return null rather than create an intent when none exists
     * for this pair, and then nothing is logged or cancelled.
     */
    public static void cancelAlarm(Context context, String workSpecId, int systemId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(
                context, systemId, androidx.work.impl.background.systemalarm.a_2.b(context, workSpecId), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null && alarmManager != null) {
            Logger.get().log(TAG, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, systemId));
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void setAlarm(Context context, WorkManagerCore workManagerImpl, String workSpecId, long triggerAt) {
        WorkDatabase workDatabase = workManagerImpl.workDatabase;
        SystemIdStoreImpl systemIdInfoDao = (SystemIdStoreImpl) workDatabase.m();
        SystemIdEntry systemIdInfo = systemIdInfoDao.getEntry(workSpecId);
        if (systemIdInfo != null) {
            cancelAlarm(context, workSpecId, systemIdInfo.systemId);
            setExactAlarm(context, workSpecId, systemIdInfo.systemId, triggerAt);
        } else {
            int alarmId;
            // Locking on IdAllocator.class stops two setAlarm calls in this process from reading
            // the same counter value and handing out one id twice.
            synchronized (IdAllocator.class) {
                workDatabase.c();
                try {
                    Long nextAlarmManagerId = ((PreferenceStoreImpl) workDatabase.l()).getLong("next_alarm_manager_id");
                    // With no stored counter the first id is 0 and 1 is stored; a stored 41 gives
                    // id 41 and stores 42.
                    alarmId = nextAlarmManagerId != null ? nextAlarmManagerId.intValue() : 0;
                    // the stored id wraps around to 0 once it reaches Integer.MAX_VALUE
                    int nextAlarmManagerId1 = alarmId != Integer.MAX_VALUE ? alarmId + 1 : 0;
                    PreferenceStore preferenceDao = workDatabase.l();
                    PreferenceEntry preference = new PreferenceEntry("next_alarm_manager_id", nextAlarmManagerId1);
                    ((PreferenceStoreImpl) preferenceDao).insert(preference);
                    workDatabase.j();
                } finally {
                    // g() runs even when reading or storing the counter throws, while j() is
                    // reached only after the insert succeeds.
                    workDatabase.g();
                }
            }
            // Once stored, this pairing sends later setAlarm calls for the spec down the reuse
            // branch.
            systemIdInfoDao.insertEntry(new SystemIdEntry(workSpecId, alarmId));
            setExactAlarm(context, workSpecId, alarmId, triggerAt);
        }
    }

    public static void setExactAlarm(Context context, String workSpecId, int systemId, long triggerAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(context, systemId, androidx.work.impl.background.systemalarm.a_2.b(context, workSpecId), 201326592);
        if (alarmManager != null) {
            alarmManager.setExact(0, triggerAt, pendingIntent);
        }
    }
}
