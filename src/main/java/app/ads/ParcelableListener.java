/*
 * Parcelable that accepts ResultListener registrations through addListener.
 */
package app.ads;

import android.os.Parcelable;

public interface ParcelableListener extends Parcelable {
    void addListener(ResultListener listener);
}
