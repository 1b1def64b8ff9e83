package app.parcel;

import android.os.Parcelable;

/**
 * A parcelable written field by field with ParcelWriter; it carries no file descriptors.
 */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
