package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.AdError;

import app.parcel.ParcelReader;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

/**
 * The error an ad call ended with: code, message and domain, written as fields 1 to 3.
 */
public final class AdResponseParcel extends ParcelableBase {
    public static final Parcelable.Creator<AdResponseParcel> CREATOR = new Parcelable.Creator<AdResponseParcel>() {
        @Override
        public AdResponseParcel createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            int code = 0;
            String message = null;
            String domain = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                int fieldId = ParcelReader.getFieldId(header);
                if (fieldId == 1) {
                    code = ParcelReader.readInt(parcel, header);
                } else if (fieldId == 2) {
                    message = ParcelReader.createString(parcel, header);
                } else if (fieldId == 3) {
                    domain = ParcelReader.createString(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new AdResponseParcel(code, message, domain);
        }

        @Override
        public AdResponseParcel[] newArray(int size) {
            return new AdResponseParcel[size];
        }
    };

    public final int code;
    public final String message;
    public final String domain;

    public AdResponseParcel(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public AdError getError() {
        return new AdError(code, message, domain);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, code);
        ParcelWriter.writeString(parcel, 2, message, false);
        ParcelWriter.writeString(parcel, 3, domain, false);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
