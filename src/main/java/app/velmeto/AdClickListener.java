package app.velmeto;

import android.os.IInterface;

/**
 * Binder callback interface notified when an ad is clicked.
 */
public interface AdClickListener extends IInterface {
    void onAdClicked();
}
