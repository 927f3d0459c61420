/*
 * Binder interface exposing a version code and a package name.
 */
package app.ads;

import android.os.IInterface;

public interface VersionedService extends IInterface {
    int getVersionCode();

    String getPackageName();
}
