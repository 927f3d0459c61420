package config;

import java.util.HashMap;
import java.util.Map;

import smb.SmbConnection;

/**
 * Process-wide cache of open SMB connections, keyed by SmbCredentials.connectionKey(), so screens
 * reuse an authenticated session instead of logging on again.
 */
public final class SharedConfig {
    /**
     * version is stored but not read by any code in this class.
     */
    public final int version;
    /**
     * Every method below synchronizes on this object, so reads and writes of the map cannot
     * interleave.
     */
    private final HashMap<String, SmbConnection> connections = new HashMap<>();

    public SharedConfig(int version) {
        this.version = version;
    }

    public synchronized SmbConnection getConnection(String key) {
        if (key == null) return null;
        return connections.get(key);
    }

    public synchronized void putConnection(String key, SmbConnection connection) {
        if (key == null) return;
        // Putting a null connection removes the key instead of storing null.
        if (connection == null) connections.remove(key);
        else connections.put(key, connection);
    }

    /**
     * A null key is passed through to HashMap, which returns null when no connection is stored
     * under it.
     */
    public synchronized SmbConnection removeConnection(String key) {
        return connections.remove(key);
    }

    /**
     * Finds a cached connection by its key, or else by a stored connection whose credentials carry
     * that key or that path; null when none is cached.
     */
    public synchronized SmbConnection findSmbConnection(String path) {
        if (path == null) return null;
        // The direct key lookup comes first. The scan below is linear in the number of cached
        // connections and returns the first match found.
        SmbConnection found = connections.get(path);
        if (found != null) return found;
        for (Map.Entry<String, SmbConnection> entry : connections.entrySet()) {
            SmbConnection c = entry.getValue();
            if (c == null || c.credentials == null) continue;
            if (path.equals(c.credentials.connectionKey()) || path.equals(c.credentials.path)) return c;
        }
        return null;
    }

    public synchronized void clear() {
        connections.clear();
    }
}
