package com.quarelia.filex.PhotoDisplay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos: the PHOTOS tile lists the photo folders and a grid; a tap on a photo shows it full screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /** The device's MediaStore: one row per image the test put on the storage. */
    public static class FakeMediaStore extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] all = {"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
                    "bucket_display_name", "bucket_id", "volume_name"};
            for (Object[] row : ROWS) {
                if (selection != null && selection.startsWith("bucket_id=?") && !row[7].equals(selectionArgs[0])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[java.util.Arrays.asList(all).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            for (Object[] row : ROWS) {
                if (String.valueOf(row[0]).equals(uri.getLastPathSegment())) {
                    return (String) row[5];
                }
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static void putImage(File storage, String folder, String name, int id, String bucketId) throws Exception {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        FakeMediaStore.ROWS.add(new Object[]{id, name, file.getAbsolutePath(), 1700000000L + id, file.length(),
                "image/png", file.getParentFile().getName(), bucketId, "external_primary"});
    }

    @Test
    public void photoFoldersGridAndFullScreen() throws Exception {
        File storage = com.quarelia.filex.Vault.VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        FakeMediaStore.ROWS.clear();
        putImage(storage, "DCIM/Camera", "beach.png", 1, "101");
        putImage(storage, "DCIM/Camera", "sunset.png", 2, "101");
        putImage(storage, "Pictures/Screens", "shot.png", 3, "202");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        for (Object[] row : FakeMediaStore.ROWS) {
            offerViewer(Uri.parse("content://media/external/images/media/" + row[0]), PhotoFullScreenActivity.class);
        }
        SuperExploperActivity home = AppHarness.startHome();

        layOut(home);
        home.findViewById(R.id.llHomeCamera).performClick();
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
        assertEquals(2, grid.getAdapter().getItemCount());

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
        String shown = full.pagerAdapter.getItem(pager.getCurrentItem()).getName2();
        String tapped = ((app.model.FileItem) cell.getTag()).getName2();
        assertEquals(tapped, shown);
    }

    /**
     * "Open with" offers the app's own viewer for this content: a device's package manager gets the
     * type from the provider and matches the viewer's VIEW filter; Robolectric's does not resolve
     * the type of a data-only intent, so its answer is set here.
     */
    public static void offerViewer(Uri data, Class<?> viewer) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = viewer.getName();
        info.activityInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setData(data), info);
    }

    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
    }
}
