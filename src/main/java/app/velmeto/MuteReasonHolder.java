/*
 * Wraps a MuteReasonInterface and fetches its first reason once, in the constructor. toString then
 * returns that cached text.
 */
package app.velmeto;

import android.os.RemoteException;

import app.adsutil.AdLog;

public final class MuteReasonHolder {
    private final MuteReasonInterface reason;
    private final String reasonText;

    public MuteReasonHolder(MuteReasonInterface muteReasonInterface) {
        this.reason = muteReasonInterface;
        String text = null;
        try {
            text = muteReasonInterface.getFirstReason();
        } catch (RemoteException e) {
            // On RemoteException the error is logged and reasonText stays null, so toString
            // returns null.
            AdLog.logError("", e);
        }
        this.reasonText = text;
    }

    @Override
    public final String toString() {
        return reasonText;
    }
}
