package app.apps;

/**
 * An installed app as the apps list shows it: label, package, version, apk path, install time and
 * the storage sizes StorageStatsManager reports (app, data, cache bytes).
 */
public final class AppInfo {
    public String label = "";
    public String packageName = "";
    public String versionName = "";
    /**
     * apkPath starts as null, unlike the other strings, which start as "".
     */
    public String apkPath = null;
    public long firstInstallTime = 0L;
    /**
     * All three sizes stay 0 until they are read.
     */
    public long appBytes = 0L;
    public long dataBytes = 0L;
    public long cacheBytes = 0L;
}
