package app.uri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Read access to content URIs. */
public final class UriPermissions {
    private UriPermissions() {
    }

    /** True when this process (or its caller) may read uri. */
    public static boolean canAccess(Context context, Uri uri) {
        // Checks read access only; during an incoming call it also accepts a grant held by the
        // caller.
        return context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}
