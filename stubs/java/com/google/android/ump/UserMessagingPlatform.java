// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served by the
// registry. The user counts as one who must consent: an update of the consent information finds consent
// REQUIRED until a form has been shown; showing the form gathers the consent (OBTAINED, kept in the app's
// preferences), and from then on ads may be requested. Callbacks run on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_stand_in";
    private static final String STATUS_KEY = "consent_status";

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new ConsentInformation() {
            private boolean updated;

            @Override
            public int getConsentStatus() {
                int stored = prefs.getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
                return stored == ConsentStatus.UNKNOWN && updated ? ConsentStatus.REQUIRED : stored;
            }

            @Override
            public boolean isConsentFormAvailable() {
                return updated;
            }

            @Override
            public boolean canRequestAds() {
                int status = getConsentStatus();
                return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                updated = true;
                // This stub never contacts a server and never calls onFailure; the update only
                // makes the form available and turns an unset status into REQUIRED.
                new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final ConsentForm form = (activity, onDismissed) -> {
            // Unlike a real form, this one shows no UI: it stores OBTAINED in the app's
            // preferences at once, then reports a dismissal with no error.
            prefs.edit().putInt(STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED).apply();
            new Handler(Looper.getMainLooper()).post(() -> onDismissed.onConsentFormDismissed(null));
        };
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess(form));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
