package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class AdRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's fields stop. Fields may come in any order, and unknown ids
        // are skipped.
        int end = ParcelReader.readObjectHeader(parcel);
        String message = null;
        AdRequestData adRequestData = null;
        int errorCode = 0;
        int count = 0;
        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                message = ParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                errorCode = ParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                adRequestData = ParcelReader.createParcelable(parcel, header, AdRequestData.CREATOR);
            } else if (fieldId != 4) {
                ParcelReader.skipField(parcel, header);
            } else {
                count = ParcelReader.readInt(parcel, header);
            }
        }

        // Fields absent from the parcel keep their defaults: null message and request, and zero
        // errorCode and count.
        ParcelReader.ensureAtEnd(parcel, end);
        return new AdRequestParcel(message, errorCode, adRequestData, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdRequestParcel[size];
    }
}
