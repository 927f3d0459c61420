/*
 * Glide bitmap transformation that rotates by the rotation field in degrees. It builds its cache
 * key and equality from the file id plus that rotation, so differently rotated results of one file
 * are cached apart.
 */
package photo.display;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class RotateTransformation extends BitmapTransformation
{
    public String key = null;

    /**
     * Defaults to 0, which makes transform return the input bitmap unchanged; the constructor does
     * not set it.
     */
    public float rotation = 0;

    public RotateTransformation(String fileId)
    {
        // The key is fixed at construction; the current rotation is appended wherever the cache key
        // is used.
        key = RotateTransformation.class.toString() + fileId;
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                         int outHeight)
    {
        if(rotation != 0)
        {
            Matrix matrix = new Matrix();

            matrix.postRotate(rotation);
            // The result takes the rotated bounds, e.g. 90 on a 400x300 input gives 300x400, and
            // filtering smooths it.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }
        return toTransform;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest)
    {
        // Example: file id abc at rotation 90 digests the class's toString text followed by
        // abc90.0.
        messageDigest.update((key + rotation).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public final boolean equals(Object o) {
        // Two instances are equal when both file id and rotation match.
        return o instanceof RotateTransformation
                && key.equals(((RotateTransformation) o).key)
                && Float.compare(rotation, ((RotateTransformation) o).rotation) == 0;
    }

    @Override
    public final int hashCode() {
        return (key + rotation).hashCode();
    }
}
