// Stand-in for a device part that Robolectric lacks: the device's media scanner index over the mounted storage
// (the "media" authority that MediaStore serves). Every file on the primary storage gets a row, ids given in the
// order the scan first meets the files; like the scanner it leaves out hidden folders and Android/data, obb.
// Understands the selections the app sends ("col=? or col=? ...") and the sort clause. The start (AppHarness)
// registers it.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreIndex extends ContentProvider {

    /** The files met so far, in id order (1, 2, ...); a file gone from the storage keeps its id unused. */
    private final List<File> indexed = new ArrayList<>();

    /** Scans the mounted storage and returns the indexed files still there, with their ids. */
    private synchronized List<Object[]> files() {
        // Each query rescans the storage, so a file shows up as soon as it exists; the real media
        // store lists a file only after the media scanner has scanned it.
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        for (File f : found) {
            if (!indexed.contains(f)) {
                indexed.add(f);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < indexed.size(); i++) {
            if (indexed.get(i).isFile()) {
                rows.add(row(i + 1, indexed.get(i)));
            }
        }
        return rows;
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
        List<Object[]> rows = new ArrayList<>();
        for (Object[] all : files()) {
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
        // Only these extensions get a media type and a specific MIME type. Others, including
        // .jpeg, .gif or .webp, get type 0 and application/octet-stream, whereas the real scanner
        // recognizes many more formats.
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
        // Only "col=?" terms joined by OR are understood here; the real provider takes any SQL
        // WHERE clause.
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
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")
                    || dir.getName().equals("Android") && child.getName().matches("data|obb")) {
                continue;
            } else if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // content://media/<volume>/<collection>/media/<id>: the MIME type of that row
        for (Object[] all : files()) {
            if (String.valueOf(all[0]).equals(uri.getLastPathSegment())) {
                return (String) all[5];
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Does nothing and returns null, unlike the real media store, which adds a row; delete and
        // update below likewise change nothing.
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
