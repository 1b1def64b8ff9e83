/*
 * Wraps the User Messaging Platform consent flow and gates ads SDK startup on its result.
 * requestConsentInfo must run first: it fills consentInfo, and its success path loads a form,
 * which is shown at once when the status is REQUIRED. Every dismissal reloads the form so
 * consentForm holds a fresh one for the next show. The flags are shared by all callbacks and
 * decide whether a failed show retries the info request or only the form load. initializeAds can
 * be called at any time and waits, through adsRequested, for a dismissal that makes ad requests
 * possible.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.content.SharedPreferences;

import ads.AdManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Process-wide singleton; every UMP call takes its activity or context from Shared at call time.
 */
public class ConsentManager {
    // Information about user's consent settings
    private ConsentInformation consentInfo;

    // Loaded consent form
    private ConsentForm consentForm;

    /**
     * Set only by the form load callbacks; a failed info update also clears it.
     */
    private boolean formAvailable = false;
    /**
     * Becomes true after any successful info update, whatever status it reports, and selects the
     * retry path in the show methods.
     */
    private boolean consentRequired = false;
    /**
     * Remembers that ads were asked for, so a later form dismissal can start them.
     */
    private boolean adsRequested = false;
    /**
     * Keeps MobileAds.initialize to one call per process.
     */
    private boolean adsInitialized = false;


    private static ConsentManager instance;
    /**
     * Lazy creation with no locking, so the first call is expected on one thread.
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(Shared.currentActivity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Flag and form are set together before the status check, because
                        // showConsentFormIfNeeded reads both.
                        formAvailable = true;
                        ConsentManager.this.consentForm = consentForm;
                        // A form is shown automatically only when consent is still REQUIRED; other
                        // statuses just keep the form ready for showConsentFormForActivity.
                        if(ConsentManager.this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            showConsentFormIfNeeded();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        formAvailable = false;
                        showError("Error", "Error al cargar el formulario de consentimiento\n\nCódigo de error: " + formError.getErrorCode());
                    }
                });
    }

    private void showError(String title, String message) {
    }

    /**
     * Default parameters are used, so no debug geography or test device is set.
     */
    public void requestConsentInfo(){
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        consentInfo = UserMessagingPlatform.getConsentInformation(Shared.currentContext);
        consentInfo.requestConsentInfoUpdate(
                Shared.currentActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        consentRequired = true;
                        // The form is loaded only when the update says one exists; otherwise
                        // formAvailable stays as it was.
                        if (consentInfo.isConsentFormAvailable()) {
                                loadConsentForm();
                        }

                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        formAvailable = false;
                        consentRequired = false;
                        showError("Error", "Error al cargar el formulario de consentimiento" + "\n\nCódigo de error: " + formError.getErrorCode());
                    }
                });
    }

    /**
     * Removes consent keys from the app's shared preferences; commit writes synchronously before
     * returning.
     */
    public void resetConsent(){
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.remove("APS_GDPR_Pub_Pref_Li");
        editor.remove("aps_gdpr_pub_pref_li");
        editor.remove("IABConsent_SubjectToGDPR");
        editor.remove("IABConsent_ConsentString");
        editor.commit();
    }

    // Call this method when you are ready to show the consent form
    public void showConsentFormIfNeeded() {
        // With no form yet, the call turns into a retry: no successful info update means the
        // update is requested again, otherwise only the form is reloaded; neither path shows
        // anything now.
        if(!formAvailable && consentForm == null){
            showError("Error", "Error al mostrar el formulario de consentimiento");
            if(!consentRequired){
                requestConsentInfo();
            }else{
                loadConsentForm();
            }
            return;
        }

        // Dismissal reloads a form first, then starts ads if they were requested while the form
        // was up.
        consentForm.show(Shared.currentActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        loadConsentForm();
                        if (adsRequested) initializeAds();
                    }
                });
    }

    /**
     * Shows the form on the given activity instead of Shared.currentActivity; its dismissal
     * reloads the form but does not start ads.
     */
    public void showConsentFormForActivity(Activity activity){
        if(consentForm != null) {
            consentForm.show(activity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            loadConsentForm();
                        }
                    });
        }else{
            showError("Error", "Error al mostrar el formulario de consentimiento");
            if(!consentRequired){
                requestConsentInfo();
            }else{
                loadConsentForm();
            }
        }
    }

    /**
     * Starts the ads SDK and the interstitial preload once consent allows ad requests. While the
     * consent is still being gathered it only remembers the request; the consent form's dismissal
     * calls it again.
     */
    public void initializeAds() {
        adsRequested = true;
        // consentInfo is null until requestConsentInfo has run, so an earlier call only sets
        // adsRequested; after a successful start adsInitialized makes every later call return
        // here.
        if (adsInitialized || consentInfo == null || !consentInfo.canRequestAds()) {
            return;
        }
        adsInitialized = true;
        // The interstitial preload waits for the SDK's initialization callback.
        MobileAds.initialize(Shared.currentContext, status -> AdManager.getInstance().loadInterstitial());
    }
}
