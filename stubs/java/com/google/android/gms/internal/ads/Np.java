// Stand-in for the Google Mobile Ads SDK's load-failure listener (obfuscated name Np), which is not served.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface Np {
    /** Told the error code of a load that failed. */
    void B(int errorCode) throws RemoteException;
}
