package app.fs;

import app.util.AppUtils2;

import java.io.File;
import java.io.IOException;

/** Deletes files and folder trees on local storage. */
public final class FileDeleter {
    private FileDeleter() {
    }

    /** Deletes file, or folder with all it holds. */
    public static void deleteRecursively(File file) {
        AppUtils2.deleteRecursively(file);
    }

    /** Deletes one file; fails when it is still there afterwards. */
    public static void deleteFile(File file) throws IOException {
        // A false from delete() counts as success when the file is already gone, so deleting a
        // missing file does not throw.
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file.getAbsolutePath());
        }
    }

    /** Deletes file or folder tree; fails when anything is left. */
    public static void forceDelete(File file) throws IOException {
        AppUtils2.deleteRecursively(file);
        // Success is judged by whether the file still exists afterwards, not by anything
        // deleteRecursively reports.
        if (file.exists()) {
            throw new IOException("Unable to delete " + file.getAbsolutePath());
        }
    }

    /** Deletes file or folder tree, ignoring failures. */
    public static void deleteQuietly(File file) {
        // Only runtime exceptions are swallowed; Errors still propagate.
        try {
            AppUtils2.deleteRecursively(file);
        } catch (RuntimeException e) {
            // left as it is
        }
    }
}
