package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's storage volumes: the primary (emulated) storage, SD cards, USB drives and other
 * external media. A scan lists the mounted volumes and caches them in
 * <dataDir>/storageInfo.txt (the home screen reads that file to decide whether to show the SD card
 * tile before the scan has finished).
 */
public final class StorageHelper {
    public static final String TAG = "StorageHelper";
    public static final String TYPE_MAIN = "STORAGE_MAIN";
    public static final String TYPE_SDCARD = "SDCARD";
    public static final String TYPE_USB = "USB";
    public static final String TYPE_EXTERNAL = "External";
    public static final String CACHE_FILE = "storageInfo.txt";

    /** One mounted volume. used and total are filled by the scan (and refreshed by VolumeSpaceTask). */
    public static final class VolumeInfo {
        /** The name shown to the user, e.g. "Internal shared storage", "SanDisk SD card". */
        public String label;
        /** The volume's root folder, e.g. /storage/emulated/0 or /storage/1234-ABCD. */
        public String path;
        /** STORAGE_MAIN, SDCARD, USB or External. */
        public String type;
        /** The MediaStore volume name: "external_primary" or the lower-case uuid. */
        public String volumeName;
        /** The file system uuid (e.g. "1234-ABCD"), null for the primary storage. */
        public String uuid;
        /** Environment state, e.g. "mounted". */
        public String state;
        public long total;
        public long used;

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("label", label);
            json.put("path", path);
            json.put("type", type);
            json.put("volumeName", volumeName);
            json.put("uuid", uuid);
            json.put("state", state);
            json.put("total", total);
            json.put("used", used);
            return json;
        }

        public static VolumeInfo fromJson(JSONObject json) {
            VolumeInfo info = new VolumeInfo();
            info.label = json.optString("label", "");
            info.path = json.optString("path", "");
            // An entry without a type reads back as External, so it never matches STORAGE_MAIN,
            // SDCARD or USB.
            info.type = json.optString("type", TYPE_EXTERNAL);
            info.volumeName = json.optString("volumeName", "");
            // JSONObject.put with a null value leaves the key out, and isNull is true for a
            // missing key, so a null uuid comes back as null rather than as text.
            info.uuid = json.isNull("uuid") ? null : json.optString("uuid", null);
            info.state = json.optString("state", "");
            info.total = json.optLong("total", 0);
            info.used = json.optLong("used", 0);
            return info;
        }
    }

    public StorageHelper() {
    }

    /**
     * The mounted volumes, the primary storage first. With useCache the list cached by the last
     * scan is returned when there is one; otherwise the device is scanned and the cache rewritten.
     */
    public ArrayList<VolumeInfo> getVolumes(Context context, boolean useCache) {
        // With useCache the cached list is used only when it is readable and not empty; a missing
        // file, an empty array or a parse error falls through to a fresh scan.
        String cacheFile = getCacheFile(context);
        if (useCache && cacheFile != null) {
            try {
                ArrayList<VolumeInfo> cached = loadVolumes(cacheFile);
                if (!cached.isEmpty()) {
                    return cached;
                }
            } catch (Exception e) {
                // no usable cache: scan
            }
        }
        ArrayList<VolumeInfo> volumes = scan(context);
        // With no data folder the scan result is returned but not saved. A failed write is only
        // logged, and the scanned list is still returned.
        if (cacheFile != null) {
            try {
                saveVolumes(cacheFile, volumes);
            } catch (Exception e) {
                Log.w(TAG, "volume cache not written: " + e);
            }
        }
        return volumes;
    }

    /** Reads a volume list written by getVolumes (a JSON array). */
    public ArrayList<VolumeInfo> loadVolumes(String file) throws Exception {
        ArrayList<VolumeInfo> volumes = new ArrayList<>();
        // A missing file gives an empty list, which getVolumes treats as no cache.
        if (!new File(file).exists()) {
            return volumes;
        }
        JSONArray array = new JSONArray(FileUtil.readDataFromFile(file));
        for (int i = 0; i < array.length(); i++) {
            volumes.add(VolumeInfo.fromJson(array.getJSONObject(i)));
        }
        return volumes;
    }

    public void saveVolumes(String file, ArrayList<VolumeInfo> volumes) throws Exception {
        JSONArray array = new JSONArray();
        for (VolumeInfo volume : volumes) {
            array.put(volume.toJson());
        }
        FileUtil.writeDataToFile(file, array.toString());
    }

    /** The first volume of this type, or null (also for a null list). */
    public static VolumeInfo findVolume(List<VolumeInfo> volumes, String type) {
        // A null type matches nothing, so no volume is returned for it.
        if (volumes == null || type == null) {
            return null;
        }
        for (VolumeInfo volume : volumes) {
            if (type.equals(volume.type)) {
                return volume;
            }
        }
        return null;
    }

    /** The root folder of the first volume of this type, or null. */
    public static String findRootPath(List<VolumeInfo> volumes, String type) {
        VolumeInfo volume = findVolume(volumes, type);
        return volume == null ? null : volume.path;
    }

    /** The root folder of the primary storage, e.g. /storage/emulated/0. */
    public static String getRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The key a volume's saved document-tree permission is stored under: its uuid, else its path. */
    public static String getVolumeId(VolumeInfo volume) {
        // The primary storage has no uuid, so it is keyed by its path, e.g. /storage/emulated/0.
        return volume.uuid != null && !volume.uuid.isEmpty() ? volume.uuid : volume.path;
    }

    /** <dataDir>/storageInfo.txt, or null when the data folder is unknown. */
    public static String getCacheFile(Context context) {
        String dir = AppUtils.getAppDataDir(context.getApplicationContext());
        return dir == null ? null : dir + "/" + CACHE_FILE;
    }

    /** Lists the mounted volumes through StorageManager; the primary storage always comes first. */
    public static ArrayList<VolumeInfo> scan(Context context) {
        ArrayList<VolumeInfo> volumes = new ArrayList<>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = null;
        // getStorageVolumes exists from API 24. Below that, or if it throws, the list holds only
        // the fallback primary entry added further down.
        if (manager != null && Build.VERSION.SDK_INT >= 24) {
            try {
                storageVolumes = manager.getStorageVolumes();
            } catch (RuntimeException e) {
                Log.w(TAG, "getStorageVolumes failed: " + e);
            }
        }
        if (storageVolumes != null) {
            for (StorageVolume sv : storageVolumes) {
                String state = sv.getState();
                // Volumes that are not mounted or mounted read-only are skipped, so removed or
                // ejecting media never appear.
                if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    continue;
                }
                File dir = directoryOf(sv);
                // A volume whose root folder cannot be found is left out, because every entry
                // needs a path.
                if (dir == null) {
                    continue;
                }
                VolumeInfo info = new VolumeInfo();
                info.path = dir.getAbsolutePath();
                info.state = state;
                info.uuid = sv.getUuid();
                info.label = sv.getDescription(context);
                String description = info.label == null ? "" : info.label.toLowerCase(Locale.ROOT);
                // The order of these tests matters. The primary volume is never classed as USB,
                // and a removable drive whose label contains "usb" is USB rather than SDCARD.
                // Locale.ROOT keeps the lower-casing the same whatever the device language is.
                if (sv.isPrimary()) {
                    info.type = TYPE_MAIN;
                } else if (description.contains("usb")) {
                    info.type = TYPE_USB;
                } else if (sv.isRemovable()) {
                    info.type = TYPE_SDCARD;
                } else {
                    info.type = TYPE_EXTERNAL;
                }
                info.volumeName = mediaStoreName(sv);
                fillSpace(info);
                if (sv.isPrimary()) {
                    // The primary volume is put at index 0 whatever order StorageManager reports.
                    volumes.add(0, info);
                } else {
                    volumes.add(info);
                }
            }
        }
        // This fallback means the list is never empty and always starts with the primary storage,
        // even without StorageManager.
        if (findVolume(volumes, TYPE_MAIN) == null) {
            VolumeInfo main = new VolumeInfo();
            main.path = getRootPath(context);
            main.type = TYPE_MAIN;
            main.label = "Internal storage";
            main.volumeName = "external_primary";
            main.state = Environment.getExternalStorageState();
            fillSpace(main);
            volumes.add(0, main);
        }
        return volumes;
    }

    private static File directoryOf(StorageVolume volume) {
        // getDirectory exists from API 30; before that the getPath method is looked up by
        // reflection. Any failure gives null, and the volume is skipped.
        if (Build.VERSION.SDK_INT >= 30) {
            return volume.getDirectory();
        }
        try {
            Method getPath = StorageVolume.class.getMethod("getPath");
            Object path = getPath.invoke(volume);
            return path == null ? null : new File(path.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static String mediaStoreName(StorageVolume volume) {
        // getMediaStoreVolumeName exists from API 30. The fallback gives "external_primary" for
        // the primary storage and otherwise the lower-case uuid, e.g. "1234-ABCD" becomes
        // "1234-abcd".
        if (Build.VERSION.SDK_INT >= 30) {
            String name = volume.getMediaStoreVolumeName();
            if (name != null) {
                return name;
            }
        }
        if (volume.isPrimary() || volume.getUuid() == null) {
            return "external_primary";
        }
        return volume.getUuid().toLowerCase(Locale.ROOT);
    }

    private static void fillSpace(VolumeInfo info) {
        try {
            File dir = new File(info.path);
            info.total = dir.getTotalSpace();
            // Used space is total minus usable, e.g. 64 GB total with 20 GB usable gives 44 GB
            // used. Space reserved by the system therefore counts as used.
            info.used = info.total - dir.getUsableSpace();
        } catch (RuntimeException e) {
            // If the size query throws, both values are 0 rather than partly filled.
            info.total = 0;
            info.used = 0;
        }
    }
}
