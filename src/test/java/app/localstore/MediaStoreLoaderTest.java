package app.localstore;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.model.FileItem;
import app.model.SearchFilter;
import app.util.StorageHelper;
import com.quarelia.filex.AppHarness;

/** Media lists filtered by kind (the cleanup screen's photos, the search's media filters). */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreLoaderTest {

    /** The device's MediaStore: three files of the primary storage. */
    public static class FakeMediaStore extends ContentProvider {
        static File storage;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String[] names = {"IMG_0001.JPG", "beach.jpg", "notes.txt"};
            for (int i = 0; i < names.length; i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    switch (projection[k]) {
                        case "_id": row[k] = i + 1; break;
                        case "_display_name": row[k] = names[i]; break;
                        case "_data": row[k] = new File(storage, "DCIM/" + names[i]).getPath(); break;
                        case "date_modified": row[k] = 1700000000L + i; break;
                        case "_size": row[k] = 500000L; break;
                        case "volume_name": row[k] = "external_primary"; break;
                        default: row[k] = ""; break;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoFilterKeepsPhotosWhateverTheCaseOfTheirExtension() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        FakeMediaStore.storage = storage;
        new File(storage, "DCIM").mkdirs();
        for (String name : new String[]{"IMG_0001.JPG", "beach.jpg", "notes.txt"}) {
            new File(storage, "DCIM/" + name).createNewFile();
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");

        // as the cleanup screen asks for its photos
        SearchFilter filter = new SearchFilter();
        filter.options.put("FOLDERS", false);
        filter.options.put("FILES", true);
        filter.options.put("PHOTOS", true);
        MediaStoreLoader loader = new MediaStoreLoader();
        loader.volumes = new StorageHelper().getVolumes(context, true);
        loader.primaryVolume = true;
        loader.setParams(1, filter, context, "SORT_BY_SIZE_DSC", -1);
        ArrayList<FileItem> items = loader.listChildren(false);

        ArrayList<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName2());
        }
        Collections.sort(names);
        assertEquals("[IMG_0001.JPG, beach.jpg]", names.toString());
    }
}
