/*
 * Drives the photo screens from the home screen in Robolectric. It fills an emptied storage with
 * tiny image files and taps the camera tile, then builds the PhotoActivity from the captured
 * intent. Tapping a grid cell captures a second intent, from which it builds the full-screen
 * viewer. Every screen is laid out at a fixed phone size before its lists are read, because a
 * RecyclerView has no child rows until it is laid out. viewerPages is public and static, so other
 * tests (SmbShareTest) can read the pages of a viewer started by any activity.
 */
package com.quarelia.filex.PhotoDisplay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos: the PHOTOS tile lists the photo folders and a grid; a tap on a photo shows it full screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /** Puts a small PNG into the folder on the storage and returns it. */
    static File putImage(File storage, String folder, String name) throws Exception {
        File file = new File(storage, folder + "/" + name);
        // Creates folders such as DCIM/Camera on first use. The second photo in the same folder
        // finds the folder already there, and the ignored false return is harmless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only eight bytes are written, not a full image. The tests check folder names, counts
            // and item names, never pixels.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void photoFoldersGridAndFullScreen() throws Exception {
        // Reuses VaultPinTest's helper, which deletes everything left on the mounted storage by
        // earlier tests in the same JVM, so the counts below see only these three files.
        File storage = com.quarelia.filex.Vault.VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        // the media index: ids 1, 2 and 3 in this order
        putImage(storage, "DCIM/Camera", "beach.png");
        putImage(storage, "DCIM/Camera", "sunset.png");
        putImage(storage, "Pictures/Screens", "shot.png");
        SuperExploperActivity home = AppHarness.startHome();

        layOut(home);
        home.findViewById(R.id.llHomeCamera).performClick();
        // Robolectric only records the started activity. getNextStartedActivity takes that intent,
        // and the next line builds the activity from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        AppHarness.settle();
        layOut(photos);

        // Folders in the bucket bar (most photos first), the first folder's photos in the grid.
        List<String> texts = AppHarness.shownTexts(photos.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Camera"));
        assertTrue(texts.toString(), texts.contains("Screens"));
        RecyclerView grid = photos.findViewById(R.id.rclPhotoGrid);
        // The 2 is Camera's two photos, not Screens' one. That count shows the first folder in the
        // bar is the one with the most photos.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Child 0 exists only because layOut bound the grid's rows. The cell's tag holds the
        // FileItem that is compared with the viewer's page below.
        View cell = grid.getChildAt(0).findViewById(R.id.llPhotoGridInfo);
        cell.performClick();
        AppHarness.settle();
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(PhotoFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoFullScreenActivity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, viewer).setup().get();
        AppHarness.settle();
        assertFalse(full.isFinishing());
        HackyViewPager pager = full.findViewById(R.id.viewPagerPhotos);
        assertEquals(2, pager.getAdapter().getCount());
        // Comparing the current page's name with the tapped cell's item checks that the viewer
        // opens on the photo that was tapped, not merely on some photo of the folder.
        String shown = full.pagerAdapter.getItem(pager.getCurrentItem()).getName2();
        String tapped = ((app.model.FileItem) cell.getTag()).getName2();
        assertEquals(tapped, shown);
    }

    @Test
    public void pullToRefreshWithNoPhotoFolders() throws Exception {
        // The storage is emptied and nothing is added, so the screen has no photo folders to show
        // before or after the refresh.
        com.quarelia.filex.Vault.VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();

        layOut(home);
        home.findViewById(R.id.llHomeCamera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        AppHarness.settle();
        layOut(photos);

        // The user pulls the empty screen down to refresh.
        com.quarelia.filex.HomeScreenTest.pullDown(photos.findViewById(R.id.swpPhoto));

        // The refresh over no folders must keep the activity open and leave the grid with no rows.
        assertFalse(photos.isFinishing());
        assertEquals(0, ((RecyclerView) photos.findViewById(R.id.rclPhotoGrid)).getChildCount());
    }

    /**
     * Same as VaultPinTest.layOut, which is package-private in another package and cannot be
     * called from here. A 1080 by 2220 exact size is enough for the grid to bind its visible
     * cells.
     */
    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
    }

    /** Starts the photo viewer that the caller started and gives the names of its pages, sorted. */
    public static List<String> viewerPages(android.app.Activity caller) {
        PhotoFullScreenActivity viewer = Robolectric.buildActivity(PhotoFullScreenActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        List<String> pages = new java.util.ArrayList<>();
        // Reads the adapter's items directly, so every page counts, not only the pages the pager
        // has created.
        for (app.model.FileItem page : viewer.pagerAdapter.items) {
            pages.add(page.getName2());
        }
        // Sorting makes the result independent of the viewer's page order, so callers can compare
        // with a fixed list such as beach.png then sea.jpg.
        java.util.Collections.sort(pages);
        return pages;
    }
}
