package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what ParcelWriter wrote: the object's frame, then its fields one by one.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Returns the position where the object's fields end. */
    public static int readObjectHeader(Parcel parcel) {
        readFieldHeader(parcel);
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        if (size < 0 || start + size > parcel.dataSize()) {
            throw new IllegalStateException("Invalid object size " + size + " at " + start);
        }
        return start + size;
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header;
    }

    public static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static String createString(Parcel parcel, int header) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Object ends at " + end + ", read up to " + parcel.dataPosition());
        }
    }
}
