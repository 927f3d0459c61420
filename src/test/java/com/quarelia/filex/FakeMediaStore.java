package com.quarelia.filex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's media scanner index ("media" authority) over the mounted storage: one row per file, as
 * MediaStore serves them. Understands the selections the app sends ("col=? or col=? ...") and the sort clause.
 */
public class FakeMediaStore extends ContentProvider {

    static File root;

    /** The files the index holds, in id order (1, 2, ...); null while it indexes everything under {@link #root}. */
    static List<File> indexed;

    /** Indexes every file under the storage root, as the media scanner would. */
    public static void register(File storage) {
        root = storage;
        indexed = null;
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Indexes just these files, with ids 1, 2, ... in the given order; a later call replaces the list. */
    public static void index(File... files) {
        indexed = new ArrayList<>(Arrays.asList(files));
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** The indexed files, in id order. */
    static List<File> files() {
        if (indexed != null) {
            return new ArrayList<>(indexed);
        }
        List<File> files = new ArrayList<>();
        collect(root, files);
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/<volume>/<images|video|audio>/media or content://media/<volume>/file
        String collection = uri.getPathSegments().get(1);
        int wanted = collection.equals("images") ? 1 : collection.equals("audio") ? 2 : collection.equals("video") ? 3 : -1;
        List<File> files = files();
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] all = row(i + 1, f);
            if (wanted != -1 && (Integer) all[9] != wanted) {
                continue;
            }
            if (!selected(all, selection, selectionArgs)) {
                continue;
            }
            rows.add(all);
        }
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] all : rows) {
            Object[] out = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                out[c] = all[index(columns[c])];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    static final String[] COLUMNS = {"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
            "bucket_display_name", "bucket_id", "volume_name", "media_type"};

    static int index(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no such column: " + column);
    }

    static Object[] row(int id, File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        int mediaType = 0;
        String mime = "application/octet-stream";
        if (ext.equals("jpg") || ext.equals("png")) {
            mediaType = 1;
            mime = ext.equals("png") ? "image/png" : "image/jpeg";
        } else if (ext.equals("mp3")) {
            mediaType = 2;
            mime = "audio/mpeg";
        } else if (ext.equals("mp4")) {
            mediaType = 3;
            mime = "video/mp4";
        } else if (ext.equals("txt")) {
            mime = "text/plain";
        } else if (ext.equals("pdf")) {
            mime = "application/pdf";
        }
        File parent = f.getParentFile();
        return new Object[]{id, f.getName(), f.getAbsolutePath(), f.lastModified() / 1000L, f.length(), mime,
                parent.getName(), (long) parent.getAbsolutePath().hashCode(), "external_primary", mediaType};
    }

    static boolean selected(Object[] all, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        String[] terms = selection.trim().split("(?i)\\s+or\\s+");
        for (int t = 0; t < terms.length; t++) {
            String column = terms[t].replace("=?", "").trim();
            if (String.valueOf(all[index(column)]).equals(args[t])) {
                return true;
            }
        }
        return false;
    }

    static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final int column = index(parts[0]);
        final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, new Comparator<Object[]>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(Object[] a, Object[] b) {
                int c = ((Comparable) a[column]).compareTo(b[column]);
                return descending ? -c : c;
            }
        });
    }

    static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // content://media/<volume>/<collection>/media/<id>: the MIME type of that row
        List<File> files = files();
        for (int i = 0; i < files.size(); i++) {
            if (String.valueOf(i + 1).equals(uri.getLastPathSegment())) {
                return (String) row(i + 1, files.get(i))[5];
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
