package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import alerts.AlertBuilder;
import callbacks.DialogCallback;
import dialogs.MessageDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseManager {
    private Activity activity;

    public enum PremiumState {
        FREE, PREMIUM_FREE, PREMIUM
    }
    private PremiumState state;

    private y6.X_2 purchaseHelper;

    private BillingClient billingClient;

    private final String statusKey = "purchase_status";
    private final String subscriptionKey = "purchase_subscription";

    private boolean purchaseInProgress = false;
    private boolean fromUserAction = false;

    public boolean purchaseSubscription = false;
    public boolean premiumPending = false;

    private Timer renewalTimer;
    private boolean resetPending = false;

    public interface PremiumCallback {
        void onSubscriptionActive();

        void onPremiumPurchased();
    }

    private PremiumCallback premiumCallback;

    private final String skuPremiumKey = "sku_premium";
    private String subscriptionSku = "suscripcionpremium";
    private String manualSubscriptionSku = "suscripcionpremiumanual";

    private boolean billingReady = false;

    private boolean pendingPremiumActivation = false;

    private static PurchaseManager instance;

    public static PurchaseManager getInstance(){
        ensureInstance();
        return instance;
    }

    public static void ensureInstance(){
        if(instance == null)
            instance = new PurchaseManager();
    }

    private PurchaseManager() {
        this.state = PremiumState.PREMIUM_FREE;

        initBilling();
    }
    public PurchaseManager(boolean skipConfiguration){
        this.state = PremiumState.PREMIUM_FREE;

        if(skipConfiguration){
            initBilling();
        }else{
            loadState();
        }
    }

    private void initBilling(){
        if(Shared.currentActivity == null)
            return;

        this.activity = Shared.currentActivity;
        List skuList = Arrays.asList(skuPremiumKey);

        List<String> subscriptionSkus = Arrays.asList(
                subscriptionSku,
                manualSubscriptionSku
        );
        purchaseHelper = new y6.X_2(activity, activity.getString(R.string.certificate_key))
                .O0(skuList)
                .P0(subscriptionSkus)
                .Q().T();

        purchaseHelper.N0(new y6.Y_2() {
            @Override
            public void a(z6.b_2 error, List purchases) {
                Log.d("PURCHASES", purchases.toString());

                // Hemos comprado pero aún está pendiente su activación
                if(purchases.size() > 0 && ((A6.f_2)purchases.get(0)).a().equals(skuPremiumKey)){
                    pendingPremiumActivation = true;
                }
            }

            @Override
            public void b(List purchases) {
                if(purchases.size() > 0) {
                    if (purchases.size() == 1) {
                        A6.f_2 purchase = (A6.f_2) purchases.get(0);

                        if (purchase.a().equals(skuPremiumKey)) {
                            grantPremium();
                        } else if (purchase.a().equals(subscriptionSku)) {
                            activatePremium();
                        } else if (purchase.a().equals(manualSubscriptionSku)) {
                            activatePremium();
                        }
                    } else {
                        boolean isSuscribed = false;
                        for (A6.f_2 purchase : (List<A6.f_2>) purchases) {
                            if (purchase.a().equals(skuPremiumKey)) {
                                grantPremium();
                                purchaseInProgress = false;
                                return;
                            }else if (purchase.a().equals(subscriptionSku) || purchase.a().equals(manualSubscriptionSku)) {
                                isSuscribed = true;
                            }
                        }

                        if(isSuscribed)
                            activatePremium();
                    }
                }else{
                    getInstance().setState(PremiumState.PREMIUM_FREE);
                }

                purchaseInProgress = false;
            }

            @Override
            public void c(y6.X_2 error, A6.a_2 result) {
                if(7 == result.a()) {
                    if(fromUserAction){
                        activatePremium();
                    }else {
                        grantPremium();
                    }
                }
                purchaseInProgress = false;
            }
            @Override
            public void d(A6.f_2 purchase) {}

            @Override
            public void e(A6.f_2 purchase) {}

            @Override
            public void f(List list) {}
        });

        loadState();
        refreshPurchases();
    }

    private void loadState(){
        SharedPreferences prefs = Shared.preferences();

        int stateO = prefs.getInt(statusKey, PremiumState.FREE.ordinal());
        boolean subscription = prefs.getBoolean(subscriptionKey, false);

        this.state = PremiumState.values()[stateO];
        purchaseSubscription = subscription;
    }

    private void activatePremium(){
        // Actualizamos estado a premium
        getInstance().setPremiumState(PremiumState.PREMIUM, true);

        if(premiumCallback != null)
            premiumCallback.onSubscriptionActive();

        // El protector de cortes se activa y desactiva a discreción del usuario
        if(!PlaybackBufferSettings.getInstance().hasCutProtectionSetting())
            PlaybackBufferSettings.getInstance().setCutProtectionEnabled(true);

        showPurchaseDialog();

        // Lanza un timer para actualizar
        startRenewalTimer();
    }

    private void grantPremium(){
        // Actualizamos estado a premium
        getInstance().setState(PremiumState.PREMIUM);

        if(premiumCallback != null)
            premiumCallback.onPremiumPurchased();

        showPurchaseDialog();
    }

    public void startPurchase(Activity activity, PurchaseManager.PremiumCallback callback, String skuPremium, boolean fromUserAction) {
        this.premiumCallback = callback;
        this.activity = activity;
        purchaseInProgress = true;
        this.fromUserAction = fromUserAction;

        if(purchaseHelper == null) {
            this.activity = activity;

            initBilling();

            new MessageDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.canceled_billing))
                    .setButtons("Cerrar", new DialogCallback() {
                                @Override
                                public void onClick() {}
                            },
                            activity.getString(R.string.reintentar), new DialogCallback() {
                                @Override
                                public void onClick() {
                                    startPurchase(activity, callback, skuPremium, fromUserAction);
                                }
                            }, null, null);
        }else{
            purchaseHelper.Q0(activity, skuPremium);
        }
    }

    public void startSubscriptionPurchase(Activity activity, PurchaseManager.PremiumCallback callback){
        this.startPurchase(activity, callback, subscriptionSku, true);
    }

    public void startManualSubscriptionPurchase(Activity activity, PurchaseManager.PremiumCallback callback){
        startPurchase(activity, callback, manualSubscriptionSku, true);
    }

    public void showPurchaseDialog(){
        Shared.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AlertBuilder) ((AlertBuilder) new AlertBuilder(Shared.currentActivity)
                        .setTitle(Shared.currentContext.getString(R.string.alert_premium)))
                        .setMessage(Shared.currentContext.getString(R.string.alert_download_prompt)))
                        .setButtonText(Shared.currentContext.getString(R.string.omit))
                        .setCallback(new DialogCallback() {
                            @Override
                            public void onClick() {

                            }
                        })
                        .show();
            }
        });
    }

    public void reinitBilling(){
        initBilling();
    }

    public void setCallback(PremiumCallback callback){
        this.premiumCallback = callback;
        if(pendingPremiumActivation){
            grantPremium();

            pendingPremiumActivation = false;
        }
    }

    public void attachActivity(Activity newActivity){
        if(Shared.currentActivity != null)
            return;

        this.activity = newActivity;
        initBilling();
    }

    public void setState(PremiumState state) {
        setPremiumState(state, false);
    }

    public void setPremiumState(PremiumState state, boolean subscription) {
        if(state == PremiumState.FREE){
            Shared.deleteAllFromPremium();
        }
        // Reinicializa información de suscripción
        else if(state == PremiumState.PREMIUM_FREE && getState() == PremiumState.PREMIUM){
            if(purchaseSubscription){
                Shared.deletePayOptionsFromPremium();
            }
        }

        if(state == PremiumState.PREMIUM || subscription)
            purchaseSubscription = subscription;
        else
            purchaseSubscription = false;

        this.state = state;

        saveState();

        notifyPremiumChanged();

        // Si hemos registrado la suscripción -> Refrescamos el estado cada cierto tiempo
        if(state == PremiumState.PREMIUM && purchaseSubscription) {
            // Inicia el refresco
            startRenewalTimer();
        }
    }

    private void saveState(){
        SharedPreferences.Editor prefs = Shared.preferencesEditor();

        prefs.putInt(statusKey, state.ordinal());
        prefs.putBoolean(subscriptionKey, purchaseSubscription);
        prefs.commit();
    }

    private void notifyPremiumChanged() {
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kPremiumChanged));
    }

    public void startRenewalTimer(){
        if(renewalTimer != null || getState() != PremiumState.PREMIUM || !purchaseSubscription)
            return;

        renewalTimer = new Timer();
        renewalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Comprobamos también el estado de la suscripción cada 15 mins
                refreshPurchases();
            }
        }, 1000 * 60 * 15, 1000 * 60 * 15); // 15 minutos
    }

    public void stopRenewalTimer(){
        if(renewalTimer != null){
            renewalTimer.cancel();
            renewalTimer.purge();
            renewalTimer = null;
        }
    }

    private boolean isTestPeriod(){
        // Fecha actual usada en el cálculo de restricción del periodo de prueba para hacer pruebas
        Date now = new Date();

        Date start = new GregorianCalendar(2024, 2, 12).getTime();
        Date end = new GregorianCalendar(2024, 2, 26).getTime();

        return now.getTime() >= start.getTime() && now.getTime() <= end.getTime();
    }

    private final String testTimeKey = "subscription_test_time";


    public void startTestPremium() {
        if(!isTestPeriod())
            return;

        long testRenewDate = System.currentTimeMillis() + (1000 * 60 * 15);

        // Asegurarse de que el usuario tiene acceso completo a las funcionalidades de la versión de prueba
        getInstance().setPremiumState(PremiumState.PREMIUM, true);

        // Establecer una marca de tiempo que indique cuándo terminará la versión de prueba
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putLong(testTimeKey, testRenewDate);
        editor.commit();

        // Programar la desactivación automática de la versión de prueba después de 15 minutos
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Volver al estado anterior
                deactivatePremium();
                editor.remove(testTimeKey);
                editor.commit();

            }
        }, 1000 * 60 * 15); // 15 minutos en milisegundos
    }

    public void refreshPurchases(){
        if(getState() == PremiumState.PREMIUM && !purchaseSubscription){
            stopRenewalTimer();
            return;
        }

        if(billingClient == null) {
            billingClient = BillingClient.g(Shared.currentActivity)
                    .c(new PurchasesUpdatedListener() {
                        @Override
                        public void c(BillingResult billingResult, List purchases) {}
                    })
                    .b()
                    .a();
        }

        if(!billingReady) {
            billingClient.j(new BillingClientStateListener() {
                @Override
                public void f(BillingResult result) {
                    billingReady = true;

                    queryPurchases();
                }

                @Override
                public void g() {
                    billingReady = false;
                }
            });
        }else{
            queryPurchases();
        }
    }

    private void queryPurchases(){
        billingClient.i(QueryPurchasesParams.a().b("subs").a(),
            new PurchasesResponseListener() {
                @Override
                public void a(BillingResult billingResult, List list) {
                    int result = billingResult.b();
                    if(result == -3 || // BillingResponseCode.SERVICE_TIMEOUT
                            result == -1 || // BillingResponseCode.SERVICE_DISCONNECTED
                            result == 6 || // BillingResponseCode.ERROR
                            result == 2 || // BillingResponseCode.SERVICE_UNAVAILABLE
                            result == 3    // BillingResponseCode.BILLING_UNAVAILABLE
                    ){
                        billingClient.c();
                        billingClient = null;
                        billingReady = false;
                        return;
                    }

                    if(list != null){
                        if(list.size() == 0){
                            deactivatePremium();
                        }else {
                            for (Purchase purchase : (List<Purchase>) list) {
                                if(purchase.f().size() > 0) {
                                    if (purchase.f().get(0).equals(subscriptionSku)) {
                                        // Actualizamos estado a premium
                                        getInstance().setPremiumState(PremiumState.PREMIUM, true);

                                        resetPending = false;
                                    } else if (purchase.f().get(0).equals(manualSubscriptionSku)) {
                                        // Actualizamos estado a premium
                                        getInstance().setPremiumState(PremiumState.PREMIUM, true);

                                        resetPending = false;
                                    }
                                }
                            }

                            billingClient.c();
                            billingClient = null;
                            billingReady = false;
                        }
                    }
                }
            });
    }

    private void deactivatePremium() {
        showPremiumDeactivatedDialog();

        // Degradamos el servicio Premium
        getInstance().setState(PremiumState.PREMIUM_FREE);
    }

    private void showPremiumDeactivatedDialog() {
        // Mostrar alerta
        if(getInstance().getState() == PremiumState.PREMIUM && getInstance().purchaseSubscription) {
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog(Shared.currentActivity, "Versión Premium desactivada", "La versión Premium ha sido desactivada ya que no hemos podido detectar una suscripción Premium activa. Si lo deseas puedes suscribirte de nuevo.\nSi crees que es un error porque tienes una suscripción activa, contáctanos a apps@support.example y te ayudaremos a resolverlo.")
                            .setButtons("Activar versión Premium", new DialogCallback() {
                                @Override
                                public void onClick() {
                                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                                }
                            }, "Cerrar aviso", new DialogCallback() {
                                @Override
                                public void onClick() {}
                            }, null, null);
                }
            });
        }
    }

    public void purchasePremium(Activity activity, PremiumCallback callback){
        startPurchase(activity, callback, skuPremiumKey, false);
    }

    public PremiumState getState() {
        if(state == PremiumState.FREE)
            return PremiumState.PREMIUM_FREE;

        return state;
    }
}
