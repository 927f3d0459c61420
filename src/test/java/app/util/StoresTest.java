/*
 * Checks what the helpers keep on the device and read back: the work folders under a hidden folder
 * of the primary storage, the volume list with its cache file, saved SMB hosts, and the log file
 * with its rollover. It also checks BusyGuard, which blocks a second call that comes within its
 * interval of the last allowed one. Each check writes through the helper and then reads the result
 * back, either through the helper again or straight from disk.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.model.FileItem;
import com.quarelia.filex.AppHarness;
import smb.SmbCredentials;

/** What the helpers keep on the device: work folders, volume list, SMB hosts, the log; the tap guard. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void workFoldersLiveInTheHiddenTrashFolderOfThePrimaryStorage() {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        // The dot before the app's name makes the folder hidden; every work folder sits directly
        // inside it.
        String base = storage.getPath() + "/." + context.getString(com.quarelia.filex.R.string.app_name) + "Trash";

        // Asking for the trash folder creates it on disk if needed and returns it as a folder
        // item.
        FileItem trash = AppUtils2.getTrashFolder(context);
        assertEquals(base + "/Trash", trash.getFilePath());
        assertFalse(trash.isFile());
        assertTrue(new File(base + "/Trash").isDirectory());
        // asked again once it exists, the same folder
        assertEquals(base + "/Trash", AppUtils2.getTrashFolder(context).getFilePath());
        // getId2 here returns the same full path that getFilePath returns for the trash folder.
        assertEquals(base + "/notepad_tmps", AppUtils2.getNotepadTmpFolder(context).getId2());
        assertEquals(base + "/zip", AppUtils2.getZipFolder(context).getId2());
        assertEquals(base + "/unzip", AppUtils2.getUnzipFolder(context).getId2());
        // The unzip folder is created on disk by asking for it, just as the trash folder is.
        assertTrue(new File(base + "/unzip").isDirectory());
    }

    @Test
    public void volumeListStartsWithThePrimaryStorageAndIsReadBackFromItsCache() {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();

        // With the cache flag off the volumes are scanned; the primary storage comes first and the
        // cache file is written.
        ArrayList<StorageHelper.VolumeInfo> scanned = new StorageHelper().getVolumes(context, false);
        assertEquals(StorageHelper.TYPE_MAIN, scanned.get(0).type);
        assertEquals(storage.getAbsolutePath(), scanned.get(0).path);
        assertEquals(storage.getAbsolutePath(), StorageHelper.findRootPath(scanned, StorageHelper.TYPE_MAIN));
        assertTrue(new File(StorageHelper.getCacheFile(context)).exists());

        // With the flag on the list is read back from that cache, so each field compared below
        // must survive saving and loading.
        ArrayList<StorageHelper.VolumeInfo> cached = new StorageHelper().getVolumes(context, true);
        assertEquals(scanned.size(), cached.size());
        assertEquals(scanned.get(0).path, cached.get(0).path);
        assertEquals(scanned.get(0).type, cached.get(0).type);
        assertEquals(scanned.get(0).volumeName, cached.get(0).volumeName);
        assertEquals(scanned.get(0).uuid, cached.get(0).uuid);
    }

    @Test
    public void savedSmbHostsLoadBackTheSame() {
        Context context = RuntimeEnvironment.getApplication();
        SmbCredentials nas = new SmbCredentials();
        nas.host = "nas.local";
        nas.user = "anna";
        nas.domain = "WORKGROUP";
        // The quotes and the space test that the password is saved and loaded without being cut or
        // escaped wrongly.
        nas.password = "p@ss \"word\"";
        nas.path = "NAS";
        SmbCredentials guest = new SmbCredentials();
        guest.host = "printer.local";
        // The guest entry leaves user, domain and password unset, so nulls must round-trip too.
        guest.path = "Guest share";
        ArrayList<SmbCredentials> hosts = new ArrayList<>();
        hosts.add(nas);
        hosts.add(guest);

        // Hosts are saved and loaded in list order, so index i compares the same host before and
        // after.
        SmbHostStore.save(context, hosts);
        ArrayList<SmbCredentials> back = SmbHostStore.load(context);

        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            SmbCredentials a = hosts.get(i), b = back.get(i);
            assertEquals(a.host, b.host);
            assertEquals(a.user, b.user);
            assertEquals(a.domain, b.domain);
            assertEquals(a.password, b.password);
            assertEquals(a.path, b.path);
            assertEquals(a.connectionKey(), b.connectionKey());
        }
        assertEquals(nas.host, SmbHostStore.find(nas.connectionKey(), back).host);
        // A user left unset comes back null, not as an empty string.
        assertNull(guest.user, back.get(1).user);
        // indexOfName matches the path field: "Guest share" is the second entry, index 1.
        assertEquals(1, SmbHostStore.indexOfName("Guest share", back));
    }

    @Test
    public void logAppendsLinesAndRollsOverToOldWhenFull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(AppUtils.getLogFilePath(context));
        File old = new File(log.getPath() + ".old");

        AppLogger logger = new AppLogger();
        logger.open(context);
        logger.log("Copy", "3 files copied");
        logger.close();
        // A line logged after close is dropped; the text check below shows it never reaches the
        // file.
        logger.log("Copy", "after close");
        logger.open(context);
        // Reopening appends, so the first run's line is still there next to this one.
        logger.log("Copy", "second run");
        logger.close();
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Copy: 3 files copied\n"));
        assertTrue(text, text.contains("Copy: second run\n"));
        assertFalse(text, text.contains("after close"));
        // Without an oversized file nothing is rolled over.
        assertFalse(old.exists());

        RandomAccessFile raf = new RandomAccessFile(log, "rw");
        // The log is grown to one byte over MAX_BYTES, so the next open and log must roll it over.
        raf.setLength(AppLogger.MAX_BYTES + 1);
        raf.close();
        logger.open(context);
        logger.log("Copy", "fresh");
        logger.close();
        // The .old file is exactly MAX_BYTES + 1 bytes, so the full log was moved aside before
        // "fresh" was written.
        assertEquals(AppLogger.MAX_BYTES + 1, old.length());
        String fresh = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(fresh, fresh.endsWith("Copy: fresh\n"));
        // The new log starts empty and holds only the line written after the rollover.
        assertFalse(fresh, fresh.contains("second run"));
    }

    @Test
    public void busyGuardIgnoresASecondTapWithinHalfASecond() {
        BusyGuard guard = new BusyGuard();
        // The first call on a new guard is never blocked and starts the interval.
        assertFalse(guard.isBlocked());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(BusyGuard.INTERVAL_MS - 1));
        assertTrue(guard.isBlocked());
        // One more millisecond makes INTERVAL_MS since the first call; the blocked call in between
        // did not restart the interval, or this call would be blocked as well.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
        assertFalse(guard.isBlocked());
        // The allowed call just before restarted the interval, and the clock has not moved since.
        assertTrue(guard.isBlocked());
        // Each guard keeps its own time, so a new one is not blocked by another guard's calls.
        assertFalse(new BusyGuard().isBlocked());
    }
}
