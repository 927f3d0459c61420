package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import app.crypto.CryptoException;
import app.crypto.VaultCipher;
import app.model.FileItem;
import app.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meta_ sidecars of the vault and the recycle bin. A stored file (random name) is described by
 * "meta_&lt;stored name&gt;" in the same folder: the JSON record of the original item ("name" = its
 * display name, "id" = its original path), plus a small JPEG "thumbnail" (base64) for pictures
 * and videos. Vault sidecars are encrypted with the vault's config; recycle-bin ones (config null)
 * are plain text.
 */
public final class ThumbnailLoader {
    private static final int THUMB_SIZE = 256;

    private ThumbnailLoader() {
    }

    private static File metaFile(String folderPath, String name) {
        return new File(folderPath, "meta_" + name);
    }

    /** The sidecar record of stored file name in folder parentId. */
    public static JSONObject readMeta(String parentId, String name, VaultConfig config) throws IOException, JSONException, CryptoException {
        File file = metaFile(parentId, name);
        // The whole sidecar is read into memory. A missing file makes the FileInputStream below
        // throw FileNotFoundException.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int got = 0;
            // read may return fewer bytes than asked, hence the loop. If the stream ends early,
            // the rest stays zero.
            while (got < data.length) {
                int n = in.read(data, got, data.length - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
        } finally {
            in.close();
        }
        // A null config means a recycle-bin sidecar, which is stored as plain text.
        if (config != null) {
            data = new VaultCipher().decrypt(data, config);
        }
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    /** Writes the sidecar record of stored file name in folder. */
    public static void writeMeta(FileItem folder, String name, JSONObject meta, VaultConfig config) throws IOException, JSONException {
        // UTF-8 on both sides, matching readMeta.
        byte[] data = meta.toString().getBytes(StandardCharsets.UTF_8);
        if (config != null) {
            try {
                data = new VaultCipher().encrypt(data, config);
            } catch (GeneralSecurityException e) {
                // Wrapped so callers only handle IOException and JSONException.
                throw new IOException("Unable to encrypt the record of " + name, e);
            }
        }
        // Overwrites any earlier record. folder.getId2() must be the same path that readMeta later
        // gets as parentId.
        OutputStream out = new FileOutputStream(metaFile(folder.getId2(), name), false);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Writes the sidecar of fileName (just stored in folder) for the original item source: its
     * record under its display name, and a thumbnail for a local picture or video.
     */
    public static void createMeta(FileItem folder, String fileName, FileItem source, VaultConfig config) throws IOException, JSONException {
        // Parsed from a string, so the puts below do not change source.json.
        JSONObject meta = new JSONObject(source.json.toString());
        // Overrides the stored fields so the display name and the original path survive the random
        // stored name.
        meta.put("name", source.getDisplayName());
        meta.put("id", source.getId2());
        meta.put("parent_id", source.getParentId());
        String thumbnail = thumbnailOf(source);
        if (thumbnail != null) {
            meta.put("thumbnail", thumbnail);
        }
        writeMeta(folder, fileName, meta, config);
    }

    private static String thumbnailOf(FileItem source) {
        try {
            // Only a local file that exists on disk gets a thumbnail; for those, getId2() is used
            // as the file path.
            if (!source.isLocal() || !source.isFile() || !new File(source.getId2()).isFile()) {
                return null;
            }
            String name = source.getDisplayName();
            Bitmap bitmap = null;
            if (FileUtil.isFileTypeImage(name)) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Reads only the dimensions; no pixels are decoded.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getId2(), bounds);
                int sample = 1;
                // Halves while both sides stay at least 256 px. For 4000x3000 the sample is 8,
                // giving 500x375.
                while (bounds.outWidth / (sample * 2) >= THUMB_SIZE && bounds.outHeight / (sample * 2) >= THUMB_SIZE) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                bitmap = BitmapFactory.decodeFile(source.getId2(), options);
            } else if (FileUtil.isFileTypeVideo(name)) {
                bitmap = ThumbnailUtils.createVideoThumbnail(source.getId2(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Deletes the sidecar of stored file name in folder parentId (if any). */
    public static void deleteMeta(String parentId, String name) {
        File file = metaFile(parentId, name);
        if (file.exists()) {
            // The result of delete() is ignored.
            file.delete();
        }
    }

    /** Original path of the item a record describes. */
    public static String originalPathOf(JSONObject meta) {
        // optString gives "" when the field is absent.
        return meta.optString("id");
    }

    /** Display (original) name of the item a record describes. */
    public static String displayNameOf(JSONObject meta) {
        return meta.optString("name");
    }

    /** The stored thumbnail (JPEG bytes) of stored file name in folder parentId, or null. */
    public static byte[] readThumbnail(String parentId, String name, VaultConfig config) {
        try {
            String thumbnail = readMeta(parentId, name, config).optString("thumbnail");
            // An absent or empty thumbnail, or any read or decode failure, gives null. Uses
            // NO_WRAP, as in thumbnailOf.
            return thumbnail.isEmpty() ? null : Base64.decode(thumbnail, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture of thumbnail bytes; null for none. */
    public static Bitmap toBitmap(byte[] thumbnail) {
        // decodeByteArray returns null for bytes it cannot decode.
        return thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
    }
}
