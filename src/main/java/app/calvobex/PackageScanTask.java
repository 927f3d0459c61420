/*
 * Lists installed non-system apps on a background thread and wraps each one as an AppFileItem
 * carrying an AppInfo. It then fills in their storage sizes and hands the list to the screen.
 * doInBackground builds entries and calls queryStorageSizes before returning. onPostExecute then
 * reaches the listener through the owning controller and shows the list, reading entries on the UI
 * thread only after the background work has ended.
 */
package app.calvobex;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import app.bottomsheet.ViewOptionsSheet;
import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.files.ui.FileXAppsResultListener;
import app.apps.AppInfo;
import app.localstore.AppFileItem;
import app.model.FileItem;

import com.quarelia.filex.FileXApps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public final class PackageScanTask extends AsyncTask {

    public Context context;
    /**
     * Filled only by doInBackground, and every element is an AppFileItem, which the cast in
     * queryStorageSizes relies on.
     */
    public ArrayList<FileItem> entries = new ArrayList<>();
    /**
     * Must be an AppScanController whose listener is a FileXApps, because onPostExecute casts to
     * both.
     */
    public ScanCallback owner = null;

    public interface ScanCallback {
    }

    /**
     * Asks the storage stats service, for the current user, how many cache, data and app bytes
     * each listed package uses.
     */
    public final void queryStorageSizes() {
        final StorageStatsManager storageStatsManager =
                (StorageStatsManager) this.context.getSystemService(Context.STORAGE_STATS_SERVICE);
        final List<StorageVolume> storageVolumes =
                ((StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes();
        final UserHandle processUserHandle = android.os.Process.myUserHandle();
        for (int i = 0; i < this.entries.size(); i++) {
            final AppInfo appInfo = ((AppFileItem) this.entries.get(i)).options;
            try {
                final Iterator volumeIterator = storageVolumes.iterator();
                while (volumeIterator.hasNext()) {
                    // A volume without a UUID is queried through StorageManager.UUID_DEFAULT
                    // instead of parsing its string.
                    final String uuid = ((StorageVolume) volumeIterator.next()).getUuid();
                    final StorageStats queryStatsForPackage = storageStatsManager.queryStatsForPackage(
                            uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid),
                            appInfo.packageName,
                            processUserHandle);
                    // Each volume overwrites the three sizes, so after the loop they hold the
                    // figures from the last volume that answered.
                    appInfo.cacheBytes = queryStatsForPackage.getCacheBytes();
                    appInfo.dataBytes = queryStatsForPackage.getDataBytes();
                    appInfo.appBytes = queryStatsForPackage.getAppBytes();
                }
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final Object doInBackground(final Object[] objArr) {
        try {
            final List<PackageInfo> installedPackages = this.context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); i++) {
                final PackageInfo packageInfo = installedPackages.get(i);
                final AppInfo appInfo = new AppInfo();
                // Only apps that are not flagged as system apps are listed.
                if ((packageInfo.applicationInfo.flags & 1) == 0) {
                    appInfo.label = packageInfo.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
                    appInfo.packageName = packageInfo.packageName;
                    appInfo.firstInstallTime = packageInfo.firstInstallTime;
                    appInfo.versionName = packageInfo.versionName;
                    // A missing version name becomes empty so the split below always has a string
                    // to work on.
                    if (appInfo.versionName == null) {
                        appInfo.versionName = "";
                    }
                    // Keeps the part before the first hyphen, so 2.1-beta becomes 2.1.
                    appInfo.versionName = appInfo.versionName.split("-")[0];
                    final String str = packageInfo.applicationInfo.dataDir;
                    final File file = new File(packageInfo.applicationInfo.publicSourceDir);
                    // Stays null when the public source file is not on disk.
                    appInfo.apkPath = null;
                    if (file.exists()) {
                        appInfo.apkPath = file.getAbsolutePath();
                    }
                    final JSONObject jSONObject = new JSONObject();
                    jSONObject.put("type", "SKY_PACKAGE_INFO");
                    jSONObject.put("name", appInfo.label);
                    // The APK path serves as the item's parent_id and the package name as its id.
                    jSONObject.put("parent_id", appInfo.apkPath);
                    jSONObject.put("id", appInfo.packageName);
                    // The cast assumes the factory returns an AppFileItem for this type, and
                    // options then carries the collected AppInfo.
                    final AppFileItem packageItem = (AppFileItem) FileItemFactory.fromJson(jSONObject);
                    packageItem.options = appInfo;
                    this.entries.add(packageItem);
                }
            }
            // Sizes are queried only after all apps are listed, still on the background thread.
            queryStorageSizes();
            return "PostExecute";
        } catch (final Exception e) {
            return "PostExecute";
        }
    }

    @Override
    public final void onPostExecute(final Object obj) {
        final ScanCallback scanCallback = this.owner;
        if (scanCallback != null) {
            final ArrayList<FileItem> arrayList = this.entries;
            final FileXApps fileXApps = (FileXApps) ((AppScanController) scanCallback).listener;
            Objects.requireNonNull(fileXApps);
            try {
                // Hides the progress view, keeps the list as originalItems and shows it, then
                // registers a result listener for the view options sheet under a freshly built
                // key.
                fileXApps.busyProgress.setVisibility(View.INVISIBLE);
                fileXApps.originalItems = arrayList;
                fileXApps.showItems(null, arrayList, false);
                final String requestKey = ViewOptionsSheet.buildRequestKey();
                fileXApps.getSupportFragmentManager().setFragmentResultListener(requestKey, fileXApps, new FileXAppsResultListener(fileXApps));
            } catch (Exception e) {
                // Errors while updating the screen are reported rather than thrown.
                ErrorReporter.report(e, fileXApps.getApplicationContext(), 0);
            }
        }
    }
}
