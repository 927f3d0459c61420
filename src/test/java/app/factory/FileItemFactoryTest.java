/*
 * Robolectric tests of FileItemFactory on a mounted test storage. The first test builds thirteen
 * items, one per persisted type, and checks each type and file flag. It then sends a short list
 * and a long list through FileActionUtils.putCopyExtras and readObjectList, and compares class,
 * type, id, name, path and file flag item by item. The second test follows child and getParent
 * across local, vault, path-based remote and id-based cloud folders. It checks that the derived
 * ids and types stay on the starting storage.
 */
package app.factory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import app.files.ui.FileActionUtils;
import app.model.FileItem;
import app.util.AppUtils2;
import com.quarelia.filex.AppHarness;

/**
 * An item's JSON rebuilt through FileItemFactory.fromJson (copy/move extras, favourites, recent
 * files, the recycle bin) gives back the same kind of item: class, type, id, name, file or folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileItemFactoryTest {

    @Test
    public void everyPersistedStorageTypeComesBackAsTheSameItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        File doc = new File(storage, "Documents/report.txt");
        doc.getParentFile().mkdirs();
        // An empty file is created on disk at the report path, with the Documents folder created
        // on the line above.
        new File(doc.getPath()).createNewFile();
        File trash = new File(AppUtils2.getTrashFolder(context).getFilePath());
        // A .rcl file in the trash folder; its child item below is expected as
        // SKY_LOCAL_FILE_RECYCLE.
        new File(trash, "a1b2.rcl").createNewFile();
        File vault = new File(FileItemFactory.getVaultLocation(context));
        vault.mkdirs();
        // A .flock file in the vault folder; its child item is expected as LOCAL_VAULT_FILE.
        new File(vault, "c3d4.flock").createNewFile();

        ArrayList<FileItem> items = new ArrayList<>();
        items.add(FileItemFactory.fromPath(doc.getPath(), "SDCARD"));
        items.add(FileItemFactory.localFolder(context, doc.getParent()));
        FileItem recycleBin = FileItemFactory.create("Trash", trash.getPath(), "SKY_LOCAL_RECYCLE_FOLDER");
        items.add(recycleBin);
        items.add(FileItemFactory.child(recycleBin, "a1b2.rcl"));
        FileItem vaultFolder = FileItemFactory.create("vault", vault.getPath(), "SKY_LOCAL_VAULT_FOLDER");
        items.add(vaultFolder);
        items.add(FileItemFactory.child(vaultFolder, "c3d4.flock"));
        items.add(FileItemFactory.create("music", "/music", "SKY_SMB_FOLDER2"));
        // The quotes and spaces in this name test escaping in the JSON round trip below.
        items.add(FileItemFactory.create("song \"live\".mp3", "/music/song \"live\".mp3", "SKY_SMB_FILE2"));
        items.add(FileItemFactory.create("Apps", "/Apps", "DROPBOX_FOLDER"));
        items.add(FileItemFactory.create("cv.pdf", "/Apps/cv.pdf", "DROPBOX_FILE"));
        FileItem drive = FileItemFactory.create("My Drive", "root", "GOOGLEDRIVE_FOLDER");
        // cloudChild takes the child's id apart from its name because these folder ids are not
        // paths. Only the child goes into the list, not the root folder.
        items.add(FileItemFactory.cloudChild(drive, "Photos", "1AbCdEf"));
        items.add(FileItemFactory.create("plan.xlsx", "1XyZ", "GOOGLEDRIVE_FILE"));
        items.add(FileItemFactory.create("Maps", "com.google.android.apps.maps", "SKY_PACKAGE_INFO"));

        // expectedTypes and expectedFile line up with items by index, so adding an item needs an
        // entry in both arrays.
        String[] expectedTypes = {"LOCAL_FILE", "SKY_LOCAL_FOLDER", "SKY_LOCAL_RECYCLE_FOLDER", "SKY_LOCAL_FILE_RECYCLE",
                "SKY_LOCAL_VAULT_FOLDER", "LOCAL_VAULT_FILE", "SKY_SMB_FOLDER2", "SKY_SMB_FILE2", "DROPBOX_FOLDER",
                "DROPBOX_FILE", "GOOGLEDRIVE_FOLDER", "GOOGLEDRIVE_FILE", "SKY_PACKAGE_INFO"};
        boolean[] expectedFile = {true, false, false, true, false, true, false, true, false, true, false, true, true};
        for (int i = 0; i < items.size(); i++) {
            assertEquals(expectedTypes[i], items.get(i).getType());
            // The type is used as the assertion message, so a failure names the item.
            assertEquals(expectedTypes[i], expectedFile[i], items.get(i).isFile());
        }

        // a short list travels inline, a list of more than 100 through a temp file
        ArrayList<FileItem> many = new ArrayList<>();
        // Each pass appends all 13 items while the size is at most 100: 13, 26 and so on up to 91,
        // then 104. The long list therefore holds 104 items, over the 100 limit.
        while (many.size() <= 100) {
            many.addAll(items);
        }
        // Each list gets its own fresh Bundle, so the inline case and the temp-file case share no
        // extras.
        for (ArrayList<FileItem> sent : new ArrayList[]{items, many}) {
            Bundle extras = new Bundle();
            FileActionUtils.putCopyExtras(sent, context, extras);
            ArrayList<FileItem> back = FileActionUtils.readObjectList(extras, context, null, "COPY_EXTRA_OBJS");
            assertEquals(sent.size(), back.size());
            for (int i = 0; i < sent.size(); i++) {
                FileItem a = sent.get(i), b = back.get(i);
                // The class is compared as well as the type string, so a rebuilt item of a
                // different FileItem subclass fails even if its type matches.
                assertEquals(a.getType(), a.getClass(), b.getClass());
                assertEquals(a.getType(), b.getType());
                assertEquals(a.getId2(), b.getId2());
                assertEquals(a.getName2(), b.getName2());
                assertEquals(a.getFilePath(), b.getFilePath());
                assertEquals(a.isFile(), b.isFile());
            }
        }
    }

    @Test
    public void childAndParentStayOnTheSameStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        new File(storage, "Documents").mkdirs();
        new File(storage, "Documents/report.txt").createNewFile();

        // A null path gives the storage root, as the next assert checks against the mounted
        // storage.
        FileItem root = FileItemFactory.localFolder(context, null);
        assertEquals(storage.getAbsolutePath(), root.getId2());
        FileItem docs = FileItemFactory.child(root, "Documents");
        FileItem report = FileItemFactory.child(docs, "report.txt");
        assertEquals("SKY_LOCAL_FOLDER", docs.getType());
        assertEquals("LOCAL_FILE", report.getType());
        assertEquals(storage.getAbsolutePath() + "/Documents/report.txt", report.getFilePath());
        FileItem up = FileItemFactory.getParent(report);
        assertEquals("SKY_LOCAL_FOLDER", up.getType());
        assertEquals(docs.getId2(), up.getId2());
        assertEquals("Documents", up.getName2());
        assertEquals(root.getId2(), up.getParentId());
        // The child of the file-system root "/" gets the id /sdcard, not //sdcard, so no second
        // separator is added after a trailing slash.
        assertEquals("/sdcard", FileItemFactory.child(FileItemFactory.create("/", "/", "SKY_LOCAL_FOLDER"), "sdcard").getId2());

        File vault = new File(FileItemFactory.getVaultLocation(context));
        vault.mkdirs();
        new File(vault, "c3d4.flock").createNewFile();
        FileItem vaultFile = FileItemFactory.child(FileItemFactory.create("vault", vault.getPath(), "SKY_LOCAL_VAULT_FOLDER"), "c3d4.flock");
        assertEquals("LOCAL_VAULT_FILE", vaultFile.getType());
        assertEquals("SKY_LOCAL_VAULT_FOLDER", FileItemFactory.getParent(vaultFile).getType());
        assertEquals(vault.getPath(), FileItemFactory.getParent(vaultFile).getId2());

        FileItem apps = FileItemFactory.child(FileItemFactory.create("Dropbox", "/", "DROPBOX_FOLDER"), "Apps");
        assertEquals("/Apps", apps.getId2());
        // Children of path-based remote folders get joined paths: / plus Apps gives /Apps, and the
        // parent of /Apps/cv is /Apps with the folder type.
        assertEquals("DROPBOX_FOLDER", FileItemFactory.getParent(FileItemFactory.child(apps, "cv")).getType());
        assertEquals("/Apps", FileItemFactory.getParent(FileItemFactory.child(apps, "cv")).getId2());

        FileItem photos = FileItemFactory.cloudChild(FileItemFactory.create("My Drive", "root", "GOOGLEDRIVE_FOLDER"), "Photos", "1AbC");
        assertEquals("1AbC", photos.getId2());
        assertEquals("Photos", photos.getName2());
        // On the id-based storage the parent comes back with the id "root", the folder that
        // cloudChild was called on.
        assertEquals("root", FileItemFactory.getParent(photos).getId2());
        assertEquals("GOOGLEDRIVE_FOLDER", FileItemFactory.getParent(photos).getType());
    }
}
