package app.velmeto;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Np;

import app.adsutil.AdLog;

/**
 * Posted task that calls B(1) on the given listener. A null listener is skipped, and remote
 * failures are only logged.
 */
public final class ErrorNotifyRunnable implements Runnable {
    public final Np np;

    public ErrorNotifyRunnable(Np np) {
        this.np = np;
    }

    @Override
    public final void run() {
        Np listener = np;
        if (listener != null) {
            try {
                // lets the compiler accept the RemoteException handler
                if (false) {
                    throw (RemoteException) null;
                }
                listener.B(1);
            } catch (RemoteException e) {
                AdLog.logRemoteFailure("#007 Could not call remote method.", e);
            }
        }
    }
}
