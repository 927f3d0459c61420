/*
 * Keeps the linked cloud accounts as one JSON array string in private app preferences and rebuilds
 * CloudAccount objects from it on every read. saveAccount loads the whole list, drops entries with
 * the same type and cloudId, appends the new account and writes the full array back through
 * saveAccounts. findAccount scans a fresh full load. Every public method is static synchronized on
 * the class, so the load, modify and save inside saveAccount cannot interleave with another of
 * these calls in the same process.
 */
package androidx.activity;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.files.ui.CloudAccount;

/**
 * Project helper (not part of androidx.activity; the callers name this package): the store of
 * linked cloud accounts (Dropbox, Google Drive), kept as a JSON array in private preferences.
 */
public final class CloudStore {
    public static final String PREFS = "files_cloud_accounts";
    public static final String KEY_ACCOUNTS = "accounts";

    private CloudStore() {
    }

    /** Adds the account, replacing a stored one of the same type and id. */
    public static synchronized void saveAccount(CloudAccount account, Context context) {
        // The empty type loads every account, so entries of other types are written back
        // unchanged.
        ArrayList<CloudAccount> accounts = loadAccounts(context, "");
        // Walking from the end keeps the remaining indices valid while removing, and any number of
        // matches is dropped, so after the add exactly one entry has this type and cloudId.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            CloudAccount stored = accounts.get(i);
            if (equalsNullable(stored.type, account.type) && equalsNullable(stored.cloudId, account.cloudId)) {
                accounts.remove(i);
            }
        }
        accounts.add(account);
        saveAccounts(context, accounts);
    }

    /** Accounts of one type ("GDRIVE", "DROPBOX"), or all of them for "" or null. */
    public static synchronized ArrayList<CloudAccount> loadAccounts(Context context, String type) {
        ArrayList<CloudAccount> accounts = new ArrayList<>();
        // A missing key reads as "[]", which gives an empty list.
        String text = prefs(context).getString(KEY_ACCOUNTS, "[]");
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The opt defaults make an absent field load as "" or 0 instead of throwing.
                CloudAccount account = new CloudAccount(o.optString("type", ""), o.optString("displayName", ""),
                        o.optString("cloudId", ""), o.optInt("iconRes", 0), o.optString("accessToken", ""), o.optString("accountName", ""));
                account.refreshToken = o.optString("refreshToken", "");
                // Both null and "" select every type; otherwise the match is exact and
                // case-sensitive.
                if (type == null || type.equals("") || type.equals(account.type)) {
                    accounts.add(account);
                }
            }
        } catch (JSONException e) {
            // A damaged entry list reads as empty.
        }
        return accounts;
    }

    public static synchronized void saveAccounts(Context context, ArrayList<CloudAccount> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (CloudAccount account : accounts) {
                JSONObject o = new JSONObject();
                o.put("type", account.type);
                o.put("displayName", account.displayName);
                o.put("cloudId", account.cloudId);
                o.put("iconRes", account.iconRes);
                o.put("accessToken", account.accessToken);
                o.put("accountName", account.accountName);
                o.put("refreshToken", account.refreshToken);
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following loadAccounts already sees this list.
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    /** The stored account with this id, or null. */
    public static synchronized CloudAccount findAccount(Context context, String cloudId) {
        for (CloudAccount account : loadAccounts(context, "")) {
            // Matches on cloudId alone, whatever the type, and returns the first such entry in
            // stored order.
            if (equalsNullable(account.cloudId, cloudId)) {
                return account;
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean equalsNullable(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }
}
