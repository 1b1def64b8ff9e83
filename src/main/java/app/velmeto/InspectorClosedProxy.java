package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.Eb;
import com.google.android.gms.internal.ads.Gb;

public final class InspectorClosedProxy extends Eb implements AdInspectorClosedListener {
    InspectorClosedProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void onInspectorClosed(AdResponseParcel response) {
        Parcel data = a();
        Gb.d(data, response);
        f1(1, data);
    }
}
