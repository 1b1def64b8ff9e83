/*
 * Carries one ad unit id across a Parcel in the SafeParcel format. writeToParcel writes it as
 * field 1 inside an object header, and CREATOR reads it back. matches and hashCode both depend on
 * the id alone.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The ad unit a request is for, written as field 1.
 */
public final class AdRequestData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdRequestData> CREATOR = new Parcelable.Creator<AdRequestData>() {
        @Override
        public AdRequestData createFromParcel(Parcel parcel) {
            // Returns the position where this object's data ends, and fields are read up to that
            // point.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String adUnitId = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Fields other than 1 are skipped by the size in their header, so extra fields do
                // not break reading; a missing field 1 leaves the id null.
                if (SafeParcelReader.getFieldId(header) == 1) {
                    adUnitId = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Checks that reading stopped exactly at the object's end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new AdRequestData(adUnitId);
        }

        @Override
        public AdRequestData[] newArray(int size) {
            return new AdRequestData[size];
        }
    };

    public final String adUnitId;

    public AdRequestData(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Two requests match when they are for the same ad unit. */
    public boolean matches(AdRequestData other) {
        // Two null ids match each other, while a null other never matches.
        return other != null && Objects.equals(adUnitId, other.adUnitId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return Objects.hashCode(adUnitId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false a null id writes no field, which the reader turns back into null.
        SafeParcelWriter.writeString(parcel, 1, adUnitId, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
