package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The favourites file: a JSON array of FileItem JSON objects at filePath, oldest first, capped at
 * maxItems by its callers (FavoritesManager, RecentAdapter), who set filePath and maxItems first.
 * Two entries are the same favourite when their "type", "id" and "auth_id" agree.
 */
public final class FavoritesStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String filePath;
    public int maxItems = 100;
    /** The entries as last read or written. */
    public ArrayList<JSONObject> cachedItems;

    /** Reads every entry from the file; a missing file is an empty list. */
    public synchronized ArrayList<JSONObject> loadAll() throws FileNotFoundException, JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        File file = new File(filePath);
        if (file.exists()) {
            String text = readText(file);
            // A blank file reads as an empty list instead of a JSON error.
            if (text.trim().length() > 0) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        list.add(obj);
                    }
                }
            }
        }
        cachedItems = list;
        return list;
    }

    /** True when the file holds the same favourite. */
    public synchronized boolean contains(JSONObject json) throws FileNotFoundException, JSONException {
        // Reads the file again on every call; cachedItems is not consulted.
        for (JSONObject obj : loadAll()) {
            if (sameEntry(obj, json)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry for the same favourite, writes the file back when something was removed,
     * and returns the entries left (which the caller may add to and write again).
     */
    public synchronized ArrayList<JSONObject> removeFavorite(JSONObject json) throws FileNotFoundException, JSONException {
        ArrayList<JSONObject> list = loadAll();
        ArrayList<JSONObject> kept = new ArrayList<>();
        for (JSONObject obj : list) {
            if (!sameEntry(obj, json)) {
                kept.add(obj);
            }
        }
        // When nothing matched, the file is left unwritten.
        if (kept.size() != list.size()) {
            writeText(new File(filePath), new JSONArray(kept).toString());
        }
        cachedItems = kept;
        return kept;
    }

    private static boolean sameEntry(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return false;
        }
        // optString gives "" for a missing key, so two entries without "id" match when "type" and
        // "auth_id" agree.
        return a.optString("type").equals(b.optString("type"))
                && a.optString("id").equals(b.optString("id"))
                && a.optString("auth_id").equals(b.optString("auth_id"));
    }

    private static String readText(File file) throws FileNotFoundException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } catch (IOException e) {
            // Read errors surface as FileNotFoundException, the only checked exception declared
            // here.
            throw new FileNotFoundException(file + ": " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeText(File file, String text) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, the FileOutputStream below throws
            // FileNotFoundException.
            parent.mkdirs();
        }
        // Truncates and writes the file in place, not through a temporary file.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            throw new FileNotFoundException(file + ": " + e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
