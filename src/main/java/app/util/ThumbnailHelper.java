/*
 * Builds preview bitmaps for files: an APK's launcher icon, the first page of a PDF, and a
 * downsampled, EXIF-rotated image, plus the bounds of a thumbnail resource and horizontal
 * mirroring of an ImageView for right-to-left layouts. Each method is static and works alone, with
 * no state shared between them.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;

import com.quarelia.filex.R;
import java.io.File;

import app.model.FileItem;

public final class ThumbnailHelper {

    public static Bitmap loadApkIcon(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();

        // Returns null for a file that is not a valid package, so no icon is returned.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }

        ApplicationInfo ai = info.applicationInfo;

        // loadIcon reads resources from these paths; for an archive that is not installed they are
        // set to the archive itself.
        ai.sourceDir = apkPath;
        ai.publicSourceDir = apkPath;

        Drawable icon = ai.loadIcon(pm);

        if (icon instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)icon;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size report -1, so a 1x1 bitmap is used to keep createBitmap
        // from failing.
        if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);

        return bitmap;
    }

    public static Bitmap renderPdfFirstPage(FileItem pdfFile) {
        Bitmap bmp = null;
        try {
            // The item's getId2 value is used as the file path.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(pdfFile.getId2()), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(pfd);
            PdfRenderer.Page page = renderer.openPage(0);
            // The page size is in points, so the page is rendered at one pixel per point.
            bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            page.close();
            renderer.close();
            pfd.close();
        } catch (Exception ex) {
        }
        return bmp;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;

        int inSample = 1;

        if (rawHeight > height || rawWidth > width) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Doubles the sample size while both halved dimensions stay at least the requested
            // size. For a 4000x3000 image and 500x500: 2000/1 and 1500/1 pass, giving 2; 1000 and
            // 750 pass, giving 4; 375 fails, so the image decodes at 1000x750.
            while ((halfHeight / inSample) >= height && (halfWidth / inSample) >= width) {
                inSample *= 2;
            }
        }

        options.inSampleSize = inSample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);


        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(filePath);

            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1);

            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new Matrix();

            // EXIF orientation 6, 3 and 8 mean rotate 90, 180 and 270 degrees; any other value,
            // including mirrored ones, returns the bitmap as decoded.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            } else {
                return bitmap;
            }

            // If decoding failed, bitmap is null, this throws, and the catch returns null.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            return bitmap;

        } catch (Exception e) {}

        return bitmap;
    }

    public static BitmapFactory.Options readResourceBounds(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled; no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_grid_thumb_size, options);
        return options;
    }

    public static void mirrorForRtl(Context context, ImageView imageView) {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL; rotating 180 degrees around the Y axis
        // mirrors the image horizontally.
        if (context.getResources().getConfiguration().getLayoutDirection() == 1) {
            imageView.setRotationY(180.0f);
        }
    }
}
