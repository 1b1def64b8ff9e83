/*
 * Runnable that calls B(1) on the Np listener it was given, when that listener is not null. A
 * RemoteException from the call is logged with a fixed message and not rethrown.
 */
package app.velmeto;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Np;

import app.adsutil.AdLog;

public final class ErrorNotifyRunnable implements Runnable {
    public final Np listener;

    public ErrorNotifyRunnable(Np listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            try {
                listener.B(1);
            } catch (RemoteException e) {
                AdLog.logRemoteFailure("#007 Could not call remote method.", e);
            }
        }
    }
}
