package files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Path-based file helpers of the SQLite browser: delete (recursively), copy, and hand a file to
 * another app to view or share. Content URIs come from the app's FileProvider
 * ({@code <package>.provider}).
 */
public final class FileDeleter {
    private FileDeleter() {
    }

    /** Deletes the file, or the folder with everything in it; returns whether it is gone. */
    public static boolean delete(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // Symbolic links to folders are not descended into, so only the link itself is removed and
        // the target's contents are kept.
        File[] children = file.isDirectory() && !isSymlink(file) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Children's results are ignored. A child that stays behind makes the folder's own
                // delete fail below.
                deleteRecursively(child);
            }
        }
        // A path that no longer exists, including one that never existed, counts as deleted.
        return file.delete() || !file.exists();
    }

    private static boolean isSymlink(File file) {
        try {
            // Only the parent is canonicalized, so a link in the last path part still resolves to
            // a different canonical path than its absolute one.
            File parent = file.getAbsoluteFile().getParentFile();
            File resolved = parent == null ? file.getAbsoluteFile()
                    : new File(parent.getCanonicalFile(), file.getName());
            return !resolved.getCanonicalFile().equals(resolved.getAbsoluteFile());
        } catch (IOException e) {
            // When the path cannot be resolved it is treated as a link, so it is not descended
            // into.
            return true;
        }
    }

    /** Deletes one file; throws when it is still there afterwards. */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        // A file that is already missing is not an error.
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + path);
        }
    }

    /** Copies source to destination, creating the destination's folder and overwriting the file. */
    public static void copyFile(String source, String destination) throws IOException {
        File dest = new File(destination);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            // Append is false, so an existing destination is truncated and overwritten.
            OutputStream out = new FileOutputStream(dest, false);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read() returns -1 at the end of the stream. It cannot return 0 here because the
                // buffer is non-empty, so > 0 ends the loop only at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the input. Each stream is closed even when the copy
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Opens the file with an app that can view its type. */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(context, new File(path)), mimeTypeOf(path));
        // NEW_TASK is set because the context may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Offers the file to other apps through the share sheet. */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOf(path));
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The FileProvider authority must be the package name plus ".provider".
     */
    private static Uri uriFor(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            // no provider path covers the file
            return Uri.fromFile(file);
        }
    }

    private static String mimeTypeOf(String path) {
        // Only the text after the last dot counts, and it is lower-cased: "data.SQLite" looks up
        // "sqlite".
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
