/*
 * Static helpers for a file manager: folder creation and recursive deletion on device storage,
 * folder FileItem records built from JSON, storage queries, theme attribute lookup and colour
 * maths. The app's work folders (trash, zip, unzip, notepad temp files) all go through
 * getOrCreateFolder, which creates the hidden trash root and then the subfolder with
 * createDirectory and describes it with createFolderItem. Checked failures leave through
 * sneakyThrow, so callers get undeclared IOException or JSONException. The only shared mutable
 * state is the per-thread buffer used by isDarkColor.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.quarelia.filex.R;
import com.google.android.material.color.MaterialColors;
import androidx.core.graphics.ColorUtils;




import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;




import app.factory.FileItemFactory;
import app.model.FileItem;

public class AppUtils2 {

    /**
     * Instances created when the class loads; the class has no instance fields, so these differ
     * only by identity.
     */
    public static final AppUtils2 primary = new AppUtils2();
    /** Per-thread buffer for isDarkColor's XYZ conversion. */
    private static final ThreadLocal<double[]> XYZ_BUFFER = new ThreadLocal<>();
    public static final AppUtils2 secondary = new AppUtils2();
    public static final AppUtils2 tertiary = new AppUtils2();
    public static final AppUtils2 quaternary = new AppUtils2();

    public AppUtils2() {}

    public AppUtils2(Object ignored) {}

    public static RuntimeException wrapException(String message, Throwable cause) {
        // The cause's message is appended after a colon, and the cause is also attached so its
        // stack trace is kept; a null cause throws NullPointerException here.
        RuntimeException re = new RuntimeException(message + ": " + cause.getMessage());
        re.initCause(cause);
        return re;
    }

    public static void createDirectory(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // mkdir creates only the last path element, so the parent must already exist; a path
            // that exists as a plain file passes without error.
            if (!f.mkdir()) {
                throw sneakyThrow(new IOException("Unable to create a directory, insufficient space or permission can result such error."));
            }
        }
    }

    public static Date truncateToSeconds(Date source) {
        Date date = null;
        if (source != null) {
            long timeMs = source.getTime();
            // Subtracting the remainder drops the milliseconds, e.g. 1500 becomes 1000; for times
            // before 1970 the remainder is negative, so -1500 becomes -1000, rounding toward zero.
            date = new Date(timeMs - timeMs % 1000);
        }
        return date;
    }

    public static FileItem createFolderItem(String parentId, String name) {
        try {
            JSONObject jFolder = new JSONObject();
            jFolder.put("type", "SKY_LOCAL_FOLDER");
            jFolder.put("name", name);
            jFolder.put("root_type", "Storage");
            jFolder.put("parent_id", parentId);
            // The id is the full path of the folder, parent path plus name.
            jFolder.put("id", parentId + "/" + name);
            return FileItemFactory.fromJson(jFolder);
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static void deleteRecursively(File file) {
        // A link to a folder is deleted itself; the folder it points to is left alone.
        if (file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
            // listFiles can return null for an unreadable directory, so its children are skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    public static int resolveAttrInt(Context context, int attrResId, int defValue) {
        TypedValue attr = new TypedValue();
        // Resolves references, so an attribute that points to another resource yields the final
        // value; the raw data field is returned without checking the value's type.
        return context.getTheme().resolveAttribute(attrResId, attr, true) ? attr.data : defValue;
    }

    public static int resolveViewAttr(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    public static String getEmulatedStoragePath(Context context) {
        File[] externalDirs = context.getExternalFilesDirs(null);
        // Returns the first app-specific external files directory on emulated storage, or null if
        // none is.
        for (int i = 0; i < externalDirs.length; i++) {
            if (Environment.isExternalStorageEmulated(externalDirs[i])) {
                return externalDirs[i].getAbsolutePath();
            }
        }
        return null;
    }

    public static FileItem getCacheFolder(Context context) {
        FileItem folder = null;
        try {
            String storageRoot = getEmulatedStoragePath(context);
            if (storageRoot != null) {
                AppUtils2.createDirectory(storageRoot + "/cache");
                folder = AppUtils2.createFolderItem(storageRoot, "cache");
            }
        } catch (Exception ex) {
            // Any failure, including the IOException from createDirectory, is replaced by a new
            // Exception with this fixed message.
            throw sneakyThrow(new Exception("Unable to get external storage path, may be it is not mounted. Wait for a while and retry."));
        }
        return folder;
    }

    public static String getPathAfterRoot(String rootBasedPath) {
        String pathPart2 = rootBasedPath.substring(1);
        // For "/storage/emulated/0", the leading slash is dropped, the next slash is at index 7,
        // and "emulated/0" is returned; "/storage" returns "". An empty input throws on
        // substring(1).
        int index = pathPart2.indexOf('/');
        return index >= 0 ? pathPart2.substring(index + 1) : "";
    }

    public static long getTotalBytes(String path) {
        StatFs stat = new StatFs(path);
        // Both values are long, so volumes larger than 2 GiB do not overflow.
        return stat.getBlockSizeLong() * stat.getBlockCountLong();
    }

    /**
     * Synchronized on the class, so concurrent requests for any work folder do not race on
     * creating the shared trash root. The root is created before the subfolder because
     * createDirectory makes one level only.
     */
    public static synchronized FileItem getOrCreateFolder(Context context, String folderName) {
        String trashFolderPath = StorageHelper.getRootPath(context) + "/" + getAppTrashName(context);
        AppUtils2.createDirectory(trashFolderPath);
        AppUtils2.createDirectory(trashFolderPath + "/" + folderName);
        return AppUtils2.createFolderItem(trashFolderPath, folderName);
    }

    public static String getAppTrashName(Context context) {
        return "." + context.getString(R.string.app_name) + "Trash";
    }

    public static boolean isDarkColor(int color) {
        // A value of 0, fully transparent black, is treated as not dark.
        if (color != 0) {
            ThreadLocal threadLocal = XYZ_BUFFER;
            double[] xyz = (double[])threadLocal.get();
            if (xyz == null) {
                xyz = new double[3];
                threadLocal.set(xyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (xyz.length == 3) {
                // sRGB to linear RGB, then to CIE XYZ
                double sr = red / 255.0;
                double linearRed = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
                double sg = green / 255.0;
                double linearGreen = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
                double sb = blue / 255.0;
                double linearBlue = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
                // Mid grey 0x808080 gives 128/255 = 0.502, linearised to about 0.216 per channel,
                // so Y is about 21.6 and the colour is dark.
                xyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
                xyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
                xyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
                // The colour counts as dark when relative luminance Y is below one half, so white,
                // Y = 100, returns false.
                return xyz[1] / 100.0 < 0.5;
            } else {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
        } else {
            return false;
        }
    }

    public static int blendColorAlpha(int main, int sub, float ratio) {
        // The ratio scales the overlay colour's own alpha; with alpha 255 and ratio 0.5,
        // Math.round(127.5) gives 128, and the result is sub at that alpha drawn over main.
        int alpha = Math.round((float) Color.alpha(sub) * ratio);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(sub, alpha), main);
    }

    public Object a(final String transformation, final Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // With no provider, the highest-priority installed provider that supports the
        // transformation is chosen.
        return (provider == null) ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }

    public static int scrambleHash(int i) {
        // Multiplies, rotates left 15 bits and multiplies again, with int overflow wrapping, so
        // nearby inputs give widely spread outputs.
        return Integer.rotateLeft(i * -862048943, 15) * 461845907;
    }

    public static boolean containsElement(Object[] array, Object obj) {
        // A null array is treated as empty, and Objects.equals lets a null element match a null
        // obj.
        int i = array != null ? array.length : 0;
        for (int index = 0; index < i; index++) {
            if (Objects.equals(array[index], obj)) {
                return index >= 0;
            }
        }
        return false;
    }

    public static FileItem getTrashFolder(Context context) {
        // Not synchronized itself, but it gets the class lock through getOrCreateFolder.
        return getOrCreateFolder(context, "Trash");
    }

    public static synchronized FileItem getUnzipFolder(Context context) {
        return getOrCreateFolder(context, "unzip");
    }

    public static synchronized FileItem getZipFolder(Context context) {
        return getOrCreateFolder(context, "zip");
    }

    public static synchronized FileItem getNotepadTmpFolder(Context context) {
        return getOrCreateFolder(context, "notepad_tmps");
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void zza_4() {}

    public void zza(Throwable th) {}

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler demands no throws
        // clause; the method never returns, and the return type only lets callers write throw
        // sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
