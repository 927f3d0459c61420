/*
 * Plain holder of SMB login fields; connectionKey joins them into one identity string.
 */
package smb;

public final class SmbCredentials {
    public String host;
    public String user;
    public String domain;
    public String password;
    public String path;

    public String connectionKey() {
        // Example: domain d, host h, user u and empty path give "SMB<^>d<^>h<^>u<^>".
        return "SMB" + "<^>" + this.domain + "<^>" + this.host +"<^>"+this.user+"<^>"+this.path;
    }

    /** Same as connectionKey(); the name some callers use. */
    public String getKey() {
        return connectionKey();
    }

    public String getPath() {
        return this.path;
    }
}
