package app.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import smb.SmbCredentials;

/**
 * The saved SMB hosts (network shares): a JSON array of credentials in the app preferences.
 * A host is identified by SmbCredentials.connectionKey(); its display name (path) is unique.
 */
public final class SmbHostStore {
    public static final String KEY_HOSTS = "files_smb_hosts";

    private SmbHostStore() {
    }

    /** The saved hosts; a damaged list reads as empty. */
    public static synchronized ArrayList<SmbCredentials> load(Context context) {
        ArrayList<SmbCredentials> hosts = new ArrayList<>();
        try {
            // With no stored value, the default parses as an empty array.
            JSONArray array = new JSONArray(Prefs.getString(context, KEY_HOSTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                hosts.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One entry that is not an object drops the whole list, not just that entry.
            hosts.clear();
        }
        return hosts;
    }

    public static synchronized void save(Context context, ArrayList<SmbCredentials> hosts) {
        JSONArray array = new JSONArray();
        for (SmbCredentials credentials : hosts) {
            array.put(toJson(credentials));
        }
        // Replaces the whole stored list; callers load, edit and save the full list.
        Prefs.putString(context, KEY_HOSTS, array.toString());
    }

    /** The host whose connectionKey() is id, or null. */
    public static SmbCredentials find(String id, ArrayList<SmbCredentials> hosts) {
        if (id == null || hosts == null) {
            return null;
        }
        for (SmbCredentials credentials : hosts) {
            // When several hosts share a key, the first one wins.
            if (id.equals(credentials.connectionKey())) {
                return credentials;
            }
        }
        return null;
    }

    /** The index of the host with this display name, or -1. */
    public static int indexOfName(String name, ArrayList<SmbCredentials> hosts) {
        for (int i = 0; i < hosts.size(); i++) {
            String path = hosts.get(i).path;
            // A null path never matches, not even a null name.
            if (path != null && path.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static JSONObject toJson(SmbCredentials credentials) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key; fromJson reads a missing key back
            // as null.
            json.put("host", credentials.host);
            json.put("user", credentials.user);
            json.put("domain", credentials.domain);
            json.put("password", credentials.password);
            json.put("path", credentials.path);
        } catch (JSONException e) {
            // only thrown for a null key
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static SmbCredentials fromJson(JSONObject json) {
        SmbCredentials credentials = new SmbCredentials();
        // isNull is true for a missing key or JSON null, so null fields come back as null rather
        // than "" or "null".
        credentials.host = json.isNull("host") ? null : json.optString("host");
        credentials.user = json.isNull("user") ? null : json.optString("user");
        credentials.domain = json.isNull("domain") ? null : json.optString("domain");
        credentials.password = json.isNull("password") ? null : json.optString("password");
        credentials.path = json.isNull("path") ? null : json.optString("path");
        return credentials;
    }
}
