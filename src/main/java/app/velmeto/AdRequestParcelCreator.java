/*
 * Rebuilds an AdRequestParcel from a SafeParcelable parcel. It reads tagged fields until the end
 * of the object, whatever their order, and keeps any field it recognises. Fields it does not
 * recognise are skipped.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Gives the position where this object's data ends, which bounds the field loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for fields that are absent. A parcel holding only field 2 = 7 yields a null
        // message, a null request, errorCode 7 and count 0.
        String message = null;
        AdRequestData adRequestData = null;
        int errorCode = 0;
        int count = 0;
        // Each pass reads one field header and dispatches on its id. If an id appears twice, the
        // later value wins.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                message = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                errorCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                adRequestData = SafeParcelReader.createParcelable(parcel, header, AdRequestData.CREATOR);
            } else if (fieldId != 4) {
                // Any id other than 1 to 4 is skipped over, so parcels carrying extra fields still
                // decode.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                count = SafeParcelReader.readInt(parcel, header);
            }
        }

        // Makes sure reading stopped exactly at the recorded end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdRequestParcel(message, errorCode, adRequestData, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdRequestParcel[size];
    }
}
