package app.velmeto;

import android.os.IInterface;

/**
 * Two string reasons, fetched over binder as transaction codes 1 and 2.
 */
public interface MuteReasonInterface extends IInterface {
    String getFirstReason();

    String getSecondReason();
}
