package app.velmeto;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.Fb;

public abstract class MetadataChangedStub extends Fb implements MetadataChangedListener {
    /**
     * A null binder gives null. A local binder returns its own listener, and any other binder is
     * wrapped in MetadataChangedProxy.
     */
    public static MetadataChangedListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        if (queryLocalInterface instanceof MetadataChangedListener) {
            return (MetadataChangedListener) queryLocalInterface;
        }
        return new MetadataChangedProxy(iBinder);
    }

    protected MetadataChangedStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }
}
