/*
 * Reads a ParcelConfig from a parcel made of a header followed by tagged fields. validateHeader
 * returns the end position, and each loop pass reads a field header int. The low 16 bits of that
 * int select the field: 2 and 3 are strings, 4, 5, 7 and 8 are booleans, and 6 and 9 are string
 * lists. Unknown ids are skipped, and absent fields keep their defaults of false or null.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ParcelableConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean z = false;
        boolean z2 = false;
        String str = null;
        String str2 = null;
        boolean z3 = false;
        boolean z4 = false;
        ArrayList list = null;
        ArrayList list2 = null;
        int end = ParcelReader.validateHeader(parcel);
        while (parcel.dataPosition() < end) {
            int i = parcel.readInt();
            // Casting to char keeps only the low 16 bits, so a header of 0x00040002 selects field
            // 2.
            switch ((char) i) {
                case 2:
                    str = ParcelReader.readString(parcel, i);
                    break;
                case 3:
                    str2 = ParcelReader.readString(parcel, i);
                    break;
                case 4:
                    z = ParcelReader.readBoolean(parcel, i);
                    break;
                case 5:
                    z2 = ParcelReader.readBoolean(parcel, i);
                    break;
                case 6:
                    list = ParcelReader.readStringList(parcel, i);
                    break;
                case 7:
                    z3 = ParcelReader.readBoolean(parcel, i);
                    break;
                // The char literals '\b' and '\t' are the values 8 and 9.
                case '\b':
                    z4 = ParcelReader.readBoolean(parcel, i);
                    break;
                case '\t':
                    list2 = ParcelReader.readStringList(parcel, i);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, i);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Constructor order is the two strings, then booleans 4 and 5, list 6, booleans 7 and 8,
        // and finally list 9.
        return new ParcelConfig(str, str2, z, z2, list, z3, z4, list2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ParcelConfig[i];
    }
}
