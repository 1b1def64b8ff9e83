package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.parcel.ParcelReader;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

/**
 * The ad unit a request is for, written as field 1.
 */
public final class AdRequestData extends ParcelableBase {
    public static final Parcelable.Creator<AdRequestData> CREATOR = new Parcelable.Creator<AdRequestData>() {
        @Override
        public AdRequestData createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            String adUnitId = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                if (ParcelReader.getFieldId(header) == 1) {
                    adUnitId = ParcelReader.createString(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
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
        return other != null && Objects.equals(adUnitId, other.adUnitId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(adUnitId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, adUnitId, false);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
