/*
 * Runnable that reports a load failure with error code 1 to the holder's listener, when one is
 * set. A RemoteException is logged and not rethrown.
 */
package app.velmeto;

import android.os.RemoteException;

import app.adsutil.AdLog;

final class NotifyFailedRunnable implements Runnable {
    final ListenerHolder holder;

    NotifyFailedRunnable(ListenerHolder listenerHolder) {
        holder = listenerHolder;
    }

    @Override
    public final void run() {
        if (ListenerHolder.getListener(holder) != null) {
            try {
                ListenerHolder.getListener(holder).onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdLog.logFailure("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
