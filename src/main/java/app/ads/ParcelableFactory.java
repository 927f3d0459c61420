/*
 * Parcelable creator that builds a ParcelRecord directly from the parcel and sizes arrays of
 * ParcelRecord.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFactory implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ParcelRecord(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ParcelRecord[i];
    }
}
