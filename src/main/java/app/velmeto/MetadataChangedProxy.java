package app.velmeto;

import android.os.IBinder;

import com.google.android.gms.internal.ads.Eb;

public final class MetadataChangedProxy extends Eb implements MetadataChangedListener {
    MetadataChangedProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void onMetadataChanged() {
        // Sends transaction code 1 with no arguments of its own.
        f1(1, a());
    }
}
