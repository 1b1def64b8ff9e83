/*
 * Carries an ad error's code, message and domain across a Parcel in the SafeParcel format and
 * turns them into an AdError. writeToParcel writes the three values inside one object header.
 * CREATOR walks the headers up to the object's end and matches them by field id.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.AdError;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The error an ad call ended with: code, message and domain, written as fields 1 to 3.
 */
public final class AdResponseParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdResponseParcel> CREATOR = new Parcelable.Creator<AdResponseParcel>() {
        @Override
        public AdResponseParcel createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Values for absent fields: code 0, message and domain null.
            int code = 0;
            String message = null;
            String domain = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Field order in the parcel does not matter, since each header names its field.
                int fieldId = SafeParcelReader.getFieldId(header);
                if (fieldId == 1) {
                    code = SafeParcelReader.readInt(parcel, header);
                } else if (fieldId == 2) {
                    message = SafeParcelReader.createString(parcel, header);
                } else if (fieldId == 3) {
                    domain = SafeParcelReader.createString(parcel, header);
                } else {
                    // Unknown ids are skipped by their stored size, so extra fields are tolerated.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Reading must end exactly where the header said the object ends.
            SafeParcelReader.ensureAtEnd(parcel, end);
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
        // Builds a new AdError on every call from the stored values.
        return new AdError(code, message, domain);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, code);
        // With writeNull false a null string writes no field, and the reader then leaves it null.
        SafeParcelWriter.writeString(parcel, 2, message, false);
        SafeParcelWriter.writeString(parcel, 3, domain, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
