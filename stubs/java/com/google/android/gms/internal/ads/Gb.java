// Stand-in for the Google Mobile Ads SDK's parcel helpers (obfuscated name Gb), which are not served.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

/** A parcelable argument goes as a presence flag (1 or 0) followed by its own fields. */
public final class Gb {
    private Gb() {
    }

    /** Reads an argument written by {@link #d}; null when it was absent. */
    public static Parcelable a(Parcel parcel, Parcelable.Creator<?> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return (Parcelable) creator.createFromParcel(parcel);
    }

    /** Fails when the call carried more data than its arguments took. */
    public static void c(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new IllegalStateException("Parcel data not fully consumed, unread size: " + left);
        }
    }

    public static void d(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
