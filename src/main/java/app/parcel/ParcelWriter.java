package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes an object as numbered fields. Each field is its id, its size in bytes and its value; the
 * object itself is framed the same way, so ParcelReader knows where it ends and can skip fields it
 * does not know.
 */
public final class ParcelWriter {
    private static final int OBJECT_ID = 0;

    private ParcelWriter() {
    }

    /** Returns the position that finishObjectHeader needs. */
    public static int beginObjectHeader(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    public static void finishObjectHeader(Parcel parcel, int headerPosition) {
        finishField(parcel, headerPosition);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(id);
        parcel.writeInt(4);
        parcel.writeInt(value);
    }

    /** A null value is written as an empty field when writeNull is set, and left out otherwise. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    private static void writeNullField(Parcel parcel, int id, boolean writeNull) {
        if (writeNull) {
            parcel.writeInt(id);
            parcel.writeInt(0);
        }
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
