/*
 * A Robolectric test that puts files of chosen ages in the trash, zip and unzip work folders and
 * in the storage root. It then runs CleanupTask.doInBackground directly on the test thread and
 * checks which files are gone and that a cleanup stamp file exists in the app's data folder.
 */
package app.files.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.model.FileItem;
import app.util.AppUtils2;
import com.quarelia.filex.AppHarness;

/** The start-up cleanup empties the work folders after a day and the recycle bin after 30 days. */
@RunWith(RobolectricTestRunner.class)
public class CleanupTaskTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The age is the given days plus one minute, so each file sits clearly past its day count
     * rather than on the edge. For example, 2 days gives now minus 48 hours and 1 minute.
     */
    private static File fileAged(FileItem folder, String name, long days) throws Exception {
        File file = new File(folder.getFilePath(), name);
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - days * DAY - 60000);
        return file;
    }

    @Test
    public void oldFilesLeaveTheWorkFoldersAndTheRecycleBinOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        // 31 and 29 days fall on either side of the 30-day limit for the recycle bin.
        File trashOld = fileAged(AppUtils2.getTrashFolder(context), "old.rcl", 31);
        File trashRecent = fileAged(AppUtils2.getTrashFolder(context), "recent.rcl", 29);
        // A 2-day-old zip file is past the one-day limit for work folders, while the 0-day unzip
        // file is not.
        File zipOld = fileAged(AppUtils2.getZipFolder(context), "a.zip", 2);
        File unzipNew = fileAged(AppUtils2.getUnzipFolder(context), "b.txt", 0);
        // A 400-day-old file outside the app's folders must survive the cleanup.
        File userFile = new File(storage, "old-photo.jpg");
        userFile.createNewFile();
        userFile.setLastModified(System.currentTimeMillis() - 400 * DAY);

        CleanupTask task = new CleanupTask();
        task.context = context;
        // An empty array is passed; only the context set above is given to the task.
        task.doInBackground(new FileItem[0]);

        assertFalse(trashOld.exists());
        assertTrue(trashRecent.exists());
        assertFalse(zipOld.exists());
        assertTrue(unzipNew.exists());
        assertTrue(userFile.exists());
        assertTrue(new File(context.getApplicationInfo().dataDir, "cleanup-stamp.txt").exists());
    }
}
