package app.files.ui;

/**
 * A linked cloud account or a cloud kind offered for linking: its storage type ("DROPBOX",
 * "GDRIVE", "SMB"), the name shown, its id, an icon and the OAuth tokens.
 */
public class CloudAccount {
    public String type;
    public String displayName;
    public String cloudId;
    public int iconRes;
    public String accessToken;
    public String accountName;
    /**
     * Only refreshToken starts as an empty string; the constructor leaves it alone, so callers
     * assign it after construction.
     */
    public String refreshToken = "";

    public CloudAccount(String type, String displayName, String cloudId, int iconRes, String accessToken, String accountName) {
        this.type = type;
        this.displayName = displayName;
        this.cloudId = cloudId;
        this.iconRes = iconRes;
        this.accessToken = accessToken;
        this.accountName = accountName;
    }
}
