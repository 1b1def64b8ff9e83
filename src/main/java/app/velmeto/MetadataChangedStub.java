/*
 * Base for the receiving side of the metadata listener. It passes its descriptor string to the
 * superclass constructor. asInterface turns an IBinder into a MetadataChangedListener using the
 * same descriptor.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.Fb;

public abstract class MetadataChangedStub extends Fb implements MetadataChangedListener {
    /**
     * A null binder gives null. A binder whose queryLocalInterface returns a
     * MetadataChangedListener is used directly. Any other binder is wrapped in a new
     * MetadataChangedProxy.
     */
    public static MetadataChangedListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        if (localInterface instanceof MetadataChangedListener) {
            return (MetadataChangedListener) localInterface;
        }
        return new MetadataChangedProxy(binder);
    }

    protected MetadataChangedStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }
}
