/*
 * Checks that the media-store loader, given a filter with files and photos on and folders off,
 * lists the JPEG files of a DCIM folder in either letter case and leaves out the text file beside
 * them. The loader orders its result by size, and every file here is empty, so the names are
 * sorted before comparing.
 */
package app.localstore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void photoFilterKeepsPhotosWhateverTheCaseOfTheirExtension() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = AppHarness.mountStorage();
        new File(storage, "DCIM").mkdirs();
        for (String name : new String[]{"IMG_0001.JPG", "beach.jpg", "notes.txt"}) {
            new File(storage, "DCIM/" + name).createNewFile();
        }

        // as the cleanup screen asks for its photos
        SearchFilter filter = new SearchFilter();
        filter.options.put("FOLDERS", false);
        filter.options.put("FILES", true);
        filter.options.put("PHOTOS", true);
        MediaStoreLoader loader = new MediaStoreLoader();
        // Volumes come from StorageHelper with the cache flag set; StoresTest shows the mounted
        // emulated storage heads that list.
        loader.volumes = new StorageHelper().getVolumes(context, true);
        loader.primaryVolume = true;
        loader.setParams(1, filter, context, "SORT_BY_SIZE_DSC", -1);
        ArrayList<FileItem> items = loader.listChildren(false);

        ArrayList<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName2());
        }
        // Natural String order puts capitals first: 'I' (73) sorts before 'b' (98), so
        // IMG_0001.JPG comes ahead of beach.jpg.
        Collections.sort(names);
        assertEquals("[IMG_0001.JPG, beach.jpg]", names.toString());
    }
}
