/*
 * Wraps a view's WindowId as a WindowKey, so views attached to the same window produce equal keys.
 */
package windowid;

import android.view.View;
import android.view.WindowId;

/**
 * A window id based window key.
 */
public final class WindowIdHolder implements WindowKey {
    public final WindowId wid;

    public WindowIdHolder(View v) {
        wid = v.getWindowId();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash both delegate to the WindowId, which lets holders from different
        // views act as the same map key.
        return obj instanceof WindowIdHolder && ((WindowIdHolder) obj).wid.equals(wid);
    }

    @Override
    public int hashCode() {
        return wid.hashCode();
    }
}
