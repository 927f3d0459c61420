/*
 * Reads and writes values in an Android Parcel, grouping them into keyed fields. Each field begins
 * with an 8-byte header that holds its length and its key. Writing pairs startField with endField:
 * startField leaves a placeholder length, which endField patches once the field's data is written.
 * Reading uses seekField to walk those headers from position up to endPosition, and
 * createSubWriter makes a nested codec bounded by the field just found.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;



import java.lang.reflect.Method;

public final class ParcelBackedCodec extends ParcelCodec {
    public final String indent;
    public final int endPosition;
    /**
     * Maps each started field key to the parcel position of its header.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final Parcel parcel;
    /**
     * Key of the field whose length endField will patch, or -1 before any field starts.
     */
    public int pendingFieldKey = -1;
    /**
     * Key from the header that seekField read last, while position marks where the next header
     * begins.
     */
    public int currentFieldKey = -1;
    public int position;
    public final int startPosition;
    public ParcelBackedCodec(final Parcel parcel) {
        // Covers the parcel from its current position to the end of its data.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new t.a_2<>(), new t.a_2<>(), new t.a_2<>());
    }

    public ParcelBackedCodec(final Parcel parcel, final int startPosition, final int endPosition, final String indent, final t.a_2<String, Method> readMethods, final t.a_2<String, Method> writeMethods, final t.a_2<String, Class> classes) {
        super(readMethods, writeMethods, classes);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    // Writes the length of the field that was started last into its header.
    @Override
    public final void endField() {
        // The stored length counts the header too. A header at 100 followed by 12 bytes of data
        // leaves the position at 120, so 20 is written at 100 and the position returns to 120.
        final int pendingFieldKey = this.pendingFieldKey;
        if (pendingFieldKey >= 0) {
            final int value = this.offsets.get(pendingFieldKey);
            final int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(value);
            this.parcel.writeInt(dataPosition - value);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public final ParcelCodec createSubWriter() {
        // The child starts at the current parcel position and ends where the parent's last found
        // field ends, or at the parent's end if no field was read yet. It shares the parent's
        // method and class tables and indents two more spaces.
        final ParcelBackedCodec parcelBackedCodec = new ParcelBackedCodec(this.parcel, this.parcel.dataPosition(), (this.position == this.startPosition) ? this.endPosition : this.position, (new StringBuilder()).append(this.indent).append("  ").toString(), this.readMethods, this.writeMethods, this.classes);
        return parcelBackedCodec;
    }

    @Override
    public final byte[] readByteArray() {
        // A negative length stands for null, matching the -1 that writeByteArray writes.
        final int int1 = this.parcel.readInt();
        if (int1 < 0) {
            return null;
        }
        final byte[] array = new byte[int1];
        this.parcel.readByteArray(array);
        return array;
    }

    @Override
    public final boolean readBoolean() {
        // Any non-zero int reads as true.
        return this.parcel.readInt() != 0;
    }

    @Override
    public final CharSequence readCharSequence() {
        return (CharSequence)TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public final int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        // Parcelables are resolved with this class's class loader.
        return (T)this.parcel.readParcelable(ParcelBackedCodec.class.getClassLoader());
    }

    // Skips forward through the field headers until the field with the given key is reached.
    @Override
    public final boolean seekField(final int n) {
        // Keys are compared as decimal strings, so fields must appear in that order. At key 9, a
        // search for 10 stops at once because "9" sorts after "10". Adding the read length moves
        // position to the next header, since that length includes the header.
        while (this.position < this.endPosition) {
            final int currentFieldKey = this.currentFieldKey;
            if (currentFieldKey == n) {
                return true;
            }
            if (String.valueOf(currentFieldKey).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            final int int1 = this.parcel.readInt();
            this.currentFieldKey = this.parcel.readInt();
            this.position += int1;
        }
        return this.currentFieldKey == n;
    }

    @Override
    public final String readString() {
        return this.parcel.readString();
    }

    @Override
    public final void startField(final int pendingFieldKey) {
        this.endField();
        this.pendingFieldKey = pendingFieldKey;
        // Closes the previous field first, then records where this header starts and writes a 0
        // length to be patched later.
        this.offsets.put(pendingFieldKey, this.parcel.dataPosition());
        this.writeInt(0);
        this.writeInt(pendingFieldKey);
    }

    @Override
    public final void writeByteArray(final byte[] array) {
        if (array != null) {
            this.parcel.writeInt(array.length);
            this.parcel.writeByteArray(array);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override
    public final void writeBoolean(final boolean b) {
        this.parcel.writeInt((int)(b ? 1 : 0));
    }

    @Override
    public final void writeCharSequence(final CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public final void writeInt(final int n) {
        this.parcel.writeInt(n);
    }

    @Override
    public final void writeParcelable(final Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public final void writeString(final String s) {
        this.parcel.writeString(s);
    }
}
