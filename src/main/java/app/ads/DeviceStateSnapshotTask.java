/*
 * Captures device connectivity state into a SignalSnapshot and stores it through the
 * SQLiteDatabase passed to apply. It first checks the store's monitor task and does nothing if
 * isAvailable is true. Otherwise it fills a builder with the given entries, network and cellular
 * states and initial flag. It also adds global settings, counter values, roaming state, the
 * current id and the wall-clock time, all read through the store's SignalMonitor. The serialized
 * bytes are inserted under the monitor's current id after the stored flags are updated, and apply
 * always returns null.
 */
package app.ads;

import galranex.PermissionHelper;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public final class DeviceStateSnapshotTask implements DatabaseTask {

    public final OfflineSignalStore store;
    public final boolean initial;
    public final ArrayList entries;
    public final NetworkState networkState;
    public final CellularState cellularState;

    public DeviceStateSnapshotTask(OfflineSignalStore store, boolean initial, ArrayList entries, NetworkState networkState, CellularState cellularState) {
        this.store = store;
        this.initial = initial;
        this.entries = entries;
        this.networkState = networkState;
        this.cellularState = cellularState;
    }

    @Override
    public final Object apply(Object obj) {
        OfflineSignalStore store = this.store;
        DelegatingTask monitorTask = store.monitor;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        if (monitorTask.isAvailable()) {
            return null;
        }
        CellularState cellularState = this.cellularState;
        NetworkState networkState = this.networkState;
        ArrayList entries = this.entries;
        boolean initial = this.initial;
        MessageBuilder builder = SignalSnapshot.newBuilder();
        // copyOnWrite is called before each setter so that the builder holds a mutable instance
        // before it is changed.
        builder.copyOnWrite();
        SignalSnapshot.setEntries((SignalSnapshot) builder.instance, entries);
        SignalMonitor monitor = store.monitor;
        ContentResolver contentResolver = monitor.context.getContentResolver();
        boolean wifiOn = false;
        // A missing setting reads as the default 0, so airplane mode is then reported as off.
        TriState airplaneMode = SignalMonitor.toTriState(Settings.Global.getInt(contentResolver, "airplane_mode_on", 0) != 0);
        builder.copyOnWrite();
        SignalSnapshot.setAirplaneMode((SignalSnapshot) builder.instance, airplaneMode);
        Context context = monitor.context;
        TelephonyManager telephonyManager = monitor.telephonyManager;
        TriState dataDisabled = TriState.ENUM_FALSE;
        // Data counts as enabled only with the network-state permission and a true isDataEnabled;
        // without the permission, the short-circuit gives false without querying the telephony
        // manager.
        TriState dataEnabled = PermissionHelper.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE") && telephonyManager.isDataEnabled() ? TriState.ENUM_TRUE : dataDisabled;
        builder.copyOnWrite();
        SignalSnapshot.setDataEnabled((SignalSnapshot) builder.instance, dataEnabled);
        SignalCounters counters = monitor.counters;
        long count;
        // Each counter is read under its own lock, so the values come from separate moments rather
        // than one atomic view.
        synchronized (counters.countLock) {
            count = counters.count;
        }
        builder.copyOnWrite();
        SignalSnapshot.setCount((SignalSnapshot) builder.instance, count);
        SignalCounters timeCounters = monitor.counters;
        long lastTime;
        // lastTime is read while holding both the counters object and timeLock, nested in that
        // order.
        synchronized (timeCounters) {
            synchronized (timeCounters.timeLock) {
                lastTime = timeCounters.lastTime;
            }
        }
        builder.copyOnWrite();
        SignalSnapshot.setLastTime((SignalSnapshot) builder.instance, lastTime);
        SignalCounters eventCounters = monitor.counters;
        int eventCount;
        synchronized (eventCounters.eventLock) {
            eventCount = eventCounters.eventCount;
        }
        builder.copyOnWrite();
        SignalSnapshot.setEventCount((SignalSnapshot) builder.instance, eventCount);
        builder.copyOnWrite();
        SignalSnapshot.setCellularState((SignalSnapshot) builder.instance, cellularState);
        builder.copyOnWrite();
        SignalSnapshot.setNetworkState((SignalSnapshot) builder.instance, networkState);
        TriState roamingState = monitor.roamingState;
        builder.copyOnWrite();
        SignalSnapshot.setRoamingState((SignalSnapshot) builder.instance, roamingState);
        TriState initialState = SignalMonitor.toTriState(initial);
        builder.copyOnWrite();
        SignalSnapshot.setInitial((SignalSnapshot) builder.instance, initialState);
        long currentId = monitor.counters.currentId();
        builder.copyOnWrite();
        SignalSnapshot.setCurrentId((SignalSnapshot) builder.instance, currentId);
        long currentTimeMillis = System.currentTimeMillis();
        builder.copyOnWrite();
        SignalSnapshot.setTimestamp((SignalSnapshot) builder.instance, currentTimeMillis);
        // wifi_on defaults to 0 when absent, which leaves wifiOn false.
        if (Settings.Global.getInt(monitor.context.getContentResolver(), "wifi_on", 0) != 0) {
            wifiOn = true;
        }
        TriState wifiState = SignalMonitor.toTriState(wifiOn);
        builder.copyOnWrite();
        SignalSnapshot.setWifiEnabled((SignalSnapshot) builder.instance, wifiState);
        byte[] bytes = ((SignalSnapshot) builder.build()).toByteArray();
        // The flags are updated before the insert, and both use the same database handle.
        SnapshotDatabase.updateFlags(database, this.initial, true);
        SnapshotDatabase.insertSnapshot(database, store.monitor.counters.currentId(), bytes);
        return null;
    }
}
