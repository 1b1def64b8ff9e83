/*
 * An immutable SafeParcelable value holding a message, an error code, an AdRequestData and a
 * count. writeToParcel stores them as fields 1 to 4, and AdRequestParcelCreator reads the same ids
 * back.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class AdRequestParcel extends AbstractSafeParcelable {
    /**
     * Used to rebuild instances from a parcel. The field ids it reads must match writeToParcel.
     */
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new AdRequestParcelCreator();
    public final String message;
    public final int errorCode;
    public final AdRequestData request;
    /**
     * Written to the parcel as field 4, but left out of both equals and hashCode.
     */
    public final int count;

    public AdRequestParcel(String message, int errorCode, AdRequestData adRequestData, int count) {
        this.message = message;
        this.errorCode = errorCode;
        this.request = adRequestData;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdRequestParcel)) {
            return false;
        }
        AdRequestParcel adRequestParcel = (AdRequestParcel) obj;
        // Compares message, errorCode and request, and deliberately skips count. Two parcels that
        // differ only in count, such as 1 and 3, are therefore equal.
        if (!message.equals(adRequestParcel.message) || errorCode != adRequestParcel.errorCode) {
            return false;
        }
        // The request is compared through AdRequestData.matches rather than equals.
        return request.matches(adRequestParcel.request);
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields equals compares, leaving count out as well, so equal
        // objects differ at most in count.
        return Objects.hash(message, errorCode, request);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header position is kept so finishObjectHeader can close the object once all four
        // fields are written. Fields 1 and 3 are written with the null-allowed flag false.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, message, false);
        SafeParcelWriter.writeInt(parcel, 2, errorCode);
        SafeParcelWriter.writeParcelable(parcel, 3, request, flags, false);
        SafeParcelWriter.writeInt(parcel, 4, count);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
