package com.jaldafen.radiofm;

import android.app.Activity;
import android.content.SharedPreferences;

public class ConsentManager {
    // Information about user's consent settings
    private o5.c_2 consentInfo;

    // Loaded consent form
    private o5.b_2 consentForm;

    private boolean formAvailable = false;
    private boolean consentRequired = false;


    private static ConsentManager instance;
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    private void loadConsentForm() {
        o5.f_2.b(Shared.currentActivity,
                new o5.f_2.b_2() {
                    @Override
                    public void b(o5.b_2 consentForm) {
                        formAvailable = true;
                        ConsentManager.this.consentForm = consentForm;
                        if(ConsentManager.this.consentInfo.a() == 2) {
                            showConsentFormIfNeeded();
                        }
                    }
                },
                new o5.f_2.a_2() {
                    @Override
                    public void a(o5.e_2 formError) {
                        formAvailable = false;
                        showError("Error", "Error al cargar el formulario de consentimiento\n\nCódigo de error: " + formError.a());
                    }
                });
    }

    private void showError(String title, String message) {
    }

    public void requestConsentInfo(){
        o5.d_2 params = new o5.d_2.a_2().a();

        consentInfo = o5.f_2.a(Shared.currentContext);
        consentInfo.c(
                Shared.currentActivity,
                params,
                new o5.c_2.b_2() {
                    @Override
                    public void a() {
                        consentRequired = true;
                        if (consentInfo.b()) {
                                loadConsentForm();
                        }

                    }
                },
                new o5.c_2.a_2() {
                    @Override
                    public void a(o5.e_2 formError) {
                        formAvailable = false;
                        consentRequired = false;
                        showError("Error", "Error al cargar el formulario de consentimiento" + "\n\nCódigo de error: " + formError.a());
                    }
                });
    }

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
        if(!formAvailable && consentForm == null){
            showError("Error", "Error al mostrar el formulario de consentimiento");
            if(!consentRequired){
                requestConsentInfo();
            }else{
                loadConsentForm();
            }
            return;
        }

        consentForm.a(Shared.currentActivity,
                new o5.b_2.a_2() {
                    @Override
                    public void a(o5.e_2 formError) {
                        loadConsentForm();
                    }
                });
    }

    public void showConsentFormForActivity(Activity activity){
        if(consentForm != null) {
            consentForm.a(activity,
                    new o5.b_2.a_2() {
                        @Override
                        public void a(o5.e_2 formError) {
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
}
