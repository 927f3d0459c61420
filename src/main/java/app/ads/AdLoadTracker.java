/*
 * Tracks the load status of each adapter for one ad request, keyed by AdConfig in insertion order.
 * registerConfigs stamps the request time and seeds a placeholder entry for each config that has a
 * non-empty adapter name. trackLoad then adds or replaces an entry with status 9 and attaches a
 * LoadCallback to the load future on the callback executor. markStatus sets status 8 unless
 * finished is set, and summary joins the entries that have left the placeholder state. All four
 * methods synchronize on the tracker.
 */
package app.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdLoadTracker {

    public final AdSignals signals;
    public final EventLogger eventLogger;
    public final LoadReporter reporter;
    public final clock.TimeSource timeSource;
    public final boolean enabled;
    public final LinkedHashMap entries = new LinkedHashMap();
    public long requestTime;
    public long responseTime;
    public boolean finished;

    public AdLoadTracker(clock.TimeSource timeSource, LoadReporter reporter, AdSignals signals, EventLogger eventLogger) {
        this.timeSource = timeSource;
        this.reporter = reporter;
        Flag flag = Flags.loadTrackingFlag;
        this.enabled = ((Boolean) client.ClientConfig.instance.flags.get(flag)).booleanValue();
        this.signals = signals;
        this.eventLogger = eventLogger;
    }

    public final synchronized futures.ChainableFuture trackLoad(AdResponse response, AdConfig config, futures.ChainableFuture future, UrlBuilder urlBuilder) {
        ResponseInfo info = (ResponseInfo) response.body.info;
        long startTime = this.timeSource.now();
        String str = config.adapterName;
        // Configs without an adapter name get no entry and no callback, but the future is still
        // returned unchanged.
        if (str != null) {
            this.entries.put(config, new LoadEntry(str, config.adapterVersion, 9, 0L, null));
            FutureUtil.addCallback(future, new LoadCallback(this, startTime, info, config, str, urlBuilder, response), AdExecutors.callbackExecutor);
        }
        return future;
    }

    public final synchronized String summary() {
        LinkedHashMap linkedHashMap = this.entries;
        ArrayList arrayList = new ArrayList();
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            LoadEntry entry = (LoadEntry) ((Map.Entry) it.next()).getValue();
            // Integer.MAX_VALUE marks configs that were registered but never loaded, so they are
            // left out; if only such entries exist, the join yields an empty string.
            if (entry.status != Integer.MAX_VALUE) {
                arrayList.add(entry.toString());
            }
        }
        return TextUtils.join("_", arrayList);
    }

    public final synchronized void registerConfigs(List list) {
        // Each call overwrites requestTime, and re-putting an existing config keeps its original
        // place in the map.
        this.requestTime = this.timeSource.now();
        for (AdConfig config : (List<AdConfig>) list) {
            if (!TextUtils.isEmpty(config.adapterName)) {
                this.entries.put(config, new LoadEntry(config.adapterName, config.adapterVersion, Integer.MAX_VALUE, 0L, null));
            }
        }
    }

    public final synchronized void markStatus(AdConfig config) {
        LoadEntry entry = (LoadEntry) this.entries.get(config);
        if (entry == null) {
            return;
        }
        // Once finished is set, later calls leave every status as it is.
        if (this.finished) {
            return;
        }
        entry.status = 8;
    }
}
