/*
 * Tracks the app's premium status and keeps it in shared preferences, taking input from two
 * billing paths. A BillingConnector built in initBilling handles user purchases and their
 * callbacks; a separate BillingClient, started lazily by refreshPurchases, checks subscriptions at
 * startup and every 15 minutes while a subscription is active. All changes go through
 * setPremiumState, which clears premium-only data, saves state, sends a local premiumChanged
 * broadcast and starts the renewal timer. A one-time purchase (PREMIUM with purchaseSubscription
 * false) is never checked again, while a subscription that no longer shows up is downgraded to
 * PREMIUM_FREE.
 */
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

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are mutated from billing callbacks and Timer threads without synchronization.
 */
public class PurchaseManager {
    private Activity activity;

    /**
     * Stored by ordinal, so reordering or inserting constants changes the meaning of saved values.
     */
    public enum PremiumState {
        FREE, PREMIUM_FREE, PREMIUM
    }
    /**
     * FREE may be stored here, but getState reports it as PREMIUM_FREE.
     */
    private PremiumState state;

    /**
     * Handles purchase flows and their callbacks; null until initBilling runs with a current
     * activity.
     */
    private BillingConnector purchaseHelper;

    /**
     * Used only for subscription checks; rebuilt after each finished or failed query.
     */
    private BillingClient billingClient;

    /**
     * The preference keys for the state ordinal and the subscription flag, written together by
     * saveState.
     */
    private final String statusKey = "purchase_status";
    private final String subscriptionKey = "purchase_subscription";

    /**
     * Set when a purchase starts and cleared by the listener's purchase and error callbacks.
     */
    private boolean purchaseInProgress = false;
    /**
     * Chooses the subscription or the one-time path when the billing error callback reports code
     * 7.
     */
    private boolean fromUserAction = false;

    /**
     * True only when the current PREMIUM state comes from a subscription; it decides renewal
     * checks and the downgrade dialog.
     */
    public boolean purchaseSubscription = false;
    public boolean premiumPending = false;

    /**
     * Non-null while periodic checks are scheduled; startRenewalTimer uses it to avoid a second
     * timer.
     */
    private Timer renewalTimer;
    private boolean resetPending = false;

    public interface PremiumCallback {
        void onSubscriptionActive();

        void onPremiumPurchased();
    }

    private PremiumCallback premiumCallback;

    /**
     * The one-time product id; purchased products are matched against these three ids.
     */
    private final String skuPremiumKey = "sku_premium";
    private String subscriptionSku = "suscripcionpremium";
    private String manualSubscriptionSku = "suscripcionpremiumanual";

    /**
     * Tracks whether billingClient has a live connection; reset wherever the client is torn down.
     */
    private boolean billingReady = false;

    /**
     * Set when the fetched purchases start with the one-time product; setCallback grants premium
     * and clears it.
     */
    private boolean pendingPremiumActivation = false;

    private static PurchaseManager instance;

    /**
     * Lazy singleton with no locking.
     */
    public static PurchaseManager getInstance(){
        ensureInstance();
        return instance;
    }

    public static void ensureInstance(){
        if(instance == null)
            instance = new PurchaseManager();
    }

    private PurchaseManager() {
        // Starts as PREMIUM_FREE; loadState replaces it only if initBilling gets past its activity
        // check.
        this.state = PremiumState.PREMIUM_FREE;

        initBilling();
    }
    public PurchaseManager(boolean skipConfiguration){
        this.state = PremiumState.PREMIUM_FREE;

        // true runs the full billing setup, false only reads the saved state.
        if(skipConfiguration){
            initBilling();
        }else{
            loadState();
        }
    }

    private void initBilling(){
        // Without a current activity nothing is set up, so purchaseHelper stays null and
        // startPurchase takes its retry path.
        if(Shared.currentActivity == null)
            return;

        this.activity = Shared.currentActivity;
        // The one-time product is registered as consumable and both subscription ids as
        // subscriptions.
        List skuList = Arrays.asList(skuPremiumKey);

        List<String> subscriptionSkus = Arrays.asList(
                subscriptionSku,
                manualSubscriptionSku
        );
        // Each call builds and connects a new connector and replaces the old one; purchases are
        // acknowledged automatically.
        purchaseHelper = new BillingConnector(activity, activity.getString(R.string.certificate_key))
                .setConsumableIds(skuList)
                .setSubscriptionIds(subscriptionSkus)
                .autoAcknowledge().connect();

        purchaseHelper.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onPurchasedProductsFetched(ProductType error, List purchases) {
                Log.d("PURCHASES", purchases.toString());

                // Hemos comprado pero aún está pendiente su activación
                if(purchases.size() > 0 && ((PurchaseInfo)purchases.get(0)).getProduct().equals(skuPremiumKey)){
                    // Only the first fetched purchase is checked; the grant waits for setCallback
                    // so a callback can be notified.
                    pendingPremiumActivation = true;
                }
            }

            @Override
            public void onProductsPurchased(List purchases) {
                // An empty list downgrades to PREMIUM_FREE; a single purchase is matched directly.
                if(purchases.size() > 0) {
                    if (purchases.size() == 1) {
                        PurchaseInfo purchase = (PurchaseInfo) purchases.get(0);

                        if (purchase.getProduct().equals(skuPremiumKey)) {
                            grantPremium();
                        } else if (purchase.getProduct().equals(subscriptionSku)) {
                            activatePremium();
                        } else if (purchase.getProduct().equals(manualSubscriptionSku)) {
                            activatePremium();
                        }
                    } else {
                        boolean isSuscribed = false;
                        // With several purchases the one-time product wins and returns at once, so
                        // purchaseInProgress is cleared here because the final line is skipped;
                        // otherwise any subscription activates premium after the loop.
                        for (PurchaseInfo purchase : (List<PurchaseInfo>) purchases) {
                            if (purchase.getProduct().equals(skuPremiumKey)) {
                                grantPremium();
                                purchaseInProgress = false;
                                return;
                            }else if (purchase.getProduct().equals(subscriptionSku) || purchase.getProduct().equals(manualSubscriptionSku)) {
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
            public void onBillingError(BillingConnector error, BillingResponse result) {
                // On code 7 the purchase is treated as done: user-started purchases take the
                // subscription path and others the one-time grant.
                if(7 == result.getResponseCode()) {
                    if(fromUserAction){
                        activatePremium();
                    }else {
                        grantPremium();
                    }
                }
                purchaseInProgress = false;
            }
            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase) {}

            @Override
            public void onPurchaseConsumed(PurchaseInfo purchase) {}

            @Override
            public void onProductsFetched(List list) {}
        });

        // The saved state is loaded first so refreshPurchases sees it; a one-time PREMIUM then
        // skips the network check.
        loadState();
        refreshPurchases();
    }

    private void loadState(){
        SharedPreferences prefs = Shared.preferences();

        // Defaults to FREE with no subscription when nothing has been saved.
        int stateO = prefs.getInt(statusKey, PremiumState.FREE.ordinal());
        boolean subscription = prefs.getBoolean(subscriptionKey, false);

        // values()[ordinal] throws if the saved number is not a valid index.
        this.state = PremiumState.values()[stateO];
        purchaseSubscription = subscription;
    }

    private void activatePremium(){
        // Actualizamos estado a premium
        getInstance().setPremiumState(PremiumState.PREMIUM, true);

        // The callback is notified before the dialog, and only when one has been set.
        if(premiumCallback != null)
            premiumCallback.onSubscriptionActive();

        // El protector de cortes se activa y desactiva a discreción del usuario
        if(!PlaybackBufferSettings.getInstance().hasCutProtectionSetting())
            PlaybackBufferSettings.getInstance().setCutProtectionEnabled(true);

        // setPremiumState has already started the timer, so the start below does nothing while
        // that timer exists.
        showPurchaseDialog();

        // Lanza un timer para actualizar
        startRenewalTimer();
    }

    /**
     * Marks a one-time purchase: setState passes subscription false, so no renewal checks follow.
     */
    private void grantPremium(){
        // Actualizamos estado a premium
        getInstance().setState(PremiumState.PREMIUM);

        if(premiumCallback != null)
            premiumCallback.onPremiumPurchased();

        showPurchaseDialog();
    }

    /**
     * Callback, activity and fromUserAction are stored first because the listener reads them
     * later.
     */
    public void startPurchase(Activity activity, PurchaseManager.PremiumCallback callback, String skuPremium, boolean fromUserAction) {
        this.premiumCallback = callback;
        this.activity = activity;
        purchaseInProgress = true;
        this.fromUserAction = fromUserAction;

        // With no connector, billing is set up again and a dialog offers a retry that repeats the
        // same call with the same arguments.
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
            // All three entry points, including the one-time product, go through subscribe.
            purchaseHelper.subscribe(activity, skuPremium);
        }
    }

    public void startSubscriptionPurchase(Activity activity, PurchaseManager.PremiumCallback callback){
        this.startPurchase(activity, callback, subscriptionSku, true);
    }

    public void startManualSubscriptionPurchase(Activity activity, PurchaseManager.PremiumCallback callback){
        startPurchase(activity, callback, manualSubscriptionSku, true);
    }

    public void showPurchaseDialog(){
        // Posted to the UI thread because it is reached from billing callbacks.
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
        // Delivers a one-time purchase found before any callback was registered; the flag is
        // cleared only after the grant.
        if(pendingPremiumActivation){
            grantPremium();

            pendingPremiumActivation = false;
        }
    }

    public void attachActivity(Activity newActivity){
        // Goes on only when no current activity is set.
        if(Shared.currentActivity != null)
            return;

        this.activity = newActivity;
        initBilling();
    }

    /**
     * Shorthand for a non-subscription state change.
     */
    public void setState(PremiumState state) {
        setPremiumState(state, false);
    }

    public void setPremiumState(PremiumState state, boolean subscription) {
        // FREE clears all premium data; going from PREMIUM to PREMIUM_FREE clears payment options
        // only when the old premium was a subscription.
        if(state == PremiumState.FREE){
            Shared.deleteAllFromPremium();
        }
        // Reinicializa información de suscripción
        else if(state == PremiumState.PREMIUM_FREE && getState() == PremiumState.PREMIUM){
            // Read before it is overwritten below, so it reflects the old state.
            if(purchaseSubscription){
                Shared.deletePayOptionsFromPremium();
            }
        }

        // Both branches end with purchaseSubscription equal to subscription, e.g. (PREMIUM_FREE,
        // true) stores true and (PREMIUM, false) stores false.
        if(state == PremiumState.PREMIUM || subscription)
            purchaseSubscription = subscription;
        else
            purchaseSubscription = false;

        // State is saved before the broadcast so receivers reading preferences or getState see the
        // new value.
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
        // commit writes synchronously on the calling thread.
        prefs.commit();
    }

    private void notifyPremiumChanged() {
        // Receivers registered with LocalBroadcastManager for kPremiumChanged are told the state
        // changed; no extras are sent.
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kPremiumChanged));
    }

    public void startRenewalTimer(){
        // Runs only for a subscription PREMIUM and only when no timer exists.
        if(renewalTimer != null || getState() != PremiumState.PREMIUM || !purchaseSubscription)
            return;

        renewalTimer = new Timer();
        // The first check runs 15 minutes after scheduling, then every 15 minutes (1000 * 60 * 15
        // = 900000 ms), on the Timer's own thread.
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
            // Cleared so a later startRenewalTimer can create a new timer.
            renewalTimer = null;
        }
    }

    private boolean isTestPeriod(){
        // Fecha actual usada en el cálculo de restricción del periodo de prueba para hacer pruebas
        Date now = new Date();

        Date start = new GregorianCalendar(2024, 2, 12).getTime();
        Date end = new GregorianCalendar(2024, 2, 26).getTime();

        // Both ends are inclusive; dates built with no time of day mean midnight local time, so
        // the end day itself is excluded.
        return now.getTime() >= start.getTime() && now.getTime() <= end.getTime();
    }

    private final String testTimeKey = "subscription_test_time";


    public void startTestPremium() {
        if(!isTestPeriod())
            return;

        // The end time is now plus 900000 ms, the same 15 minutes as the one-shot timer below.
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
                // The editor created above is reused inside the timer to remove the stored end
                // time after the downgrade.
                editor.remove(testTimeKey);
                editor.commit();

            }
        }, 1000 * 60 * 15); // 15 minutos en milisegundos
    }

    public void refreshPurchases(){
        // A one-time purchase needs no check, so any running timer stops and no client is created.
        if(getState() == PremiumState.PREMIUM && !purchaseSubscription){
            stopRenewalTimer();
            return;
        }

        if(billingClient == null) {
            // The purchase update listener is left empty because this client only queries.
            billingClient = BillingClient.newBuilder(Shared.currentActivity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List purchases) {}
                    })
                    .enablePendingPurchases()
                    .build();
        }

        if(!billingReady) {
            // billingReady becomes true and the query runs whatever result code the setup reports.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    billingReady = true;

                    queryPurchases();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    billingReady = false;
                }
            });
        }else{
            queryPurchases();
        }
    }

    private void queryPurchases(){
        // Queries subscriptions only; one-time purchases are never checked on this path.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                    int result = billingResult.getResponseCode();
                    if(result == -3 || // BillingResponseCode.SERVICE_TIMEOUT
                            result == -1 || // BillingResponseCode.SERVICE_DISCONNECTED
                            result == 6 || // BillingResponseCode.ERROR
                            result == 2 || // BillingResponseCode.SERVICE_UNAVAILABLE
                            result == 3    // BillingResponseCode.BILLING_UNAVAILABLE
                    ){
                        // Dropping the client after these codes makes the next refresh build and
                        // connect a new one, without changing premium state.
                        billingClient.endConnection();
                        billingClient = null;
                        billingReady = false;
                        return;
                    }

                    if(list != null){
                        // An empty list downgrades to PREMIUM_FREE; a null list changes nothing.
                        if(list.size() == 0){
                            deactivatePremium();
                        }else {
                            for (Purchase purchase : (List<Purchase>) list) {
                                // Only the first product id of each purchase is compared; a match
                                // sets subscription PREMIUM, and a list with no match leaves the
                                // state as it was.
                                if(purchase.getProducts().size() > 0) {
                                    if (purchase.getProducts().get(0).equals(subscriptionSku)) {
                                        // Actualizamos estado a premium
                                        getInstance().setPremiumState(PremiumState.PREMIUM, true);

                                        resetPending = false;
                                    } else if (purchase.getProducts().get(0).equals(manualSubscriptionSku)) {
                                        // Actualizamos estado a premium
                                        getInstance().setPremiumState(PremiumState.PREMIUM, true);

                                        resetPending = false;
                                    }
                                }
                            }

                            // After a non-empty result the connection is closed, so each periodic
                            // check opens a new one.
                            billingClient.endConnection();
                            billingClient = null;
                            billingReady = false;
                        }
                    }
                }
            });
    }

    private void deactivatePremium() {
        // The dialog goes first because it checks for a subscription PREMIUM; after the downgrade
        // below it would never show.
        showPremiumDeactivatedDialog();

        // Degradamos el servicio Premium
        getInstance().setState(PremiumState.PREMIUM_FREE);
    }

    private void showPremiumDeactivatedDialog() {
        // Mostrar alerta
        if(getInstance().getState() == PremiumState.PREMIUM && getInstance().purchaseSubscription) {
            // The condition is checked on the caller's thread; only the dialog itself is posted to
            // the UI thread.
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog(Shared.currentActivity, "Versión Premium desactivada", "La versión Premium ha sido desactivada ya que no hemos podido detectar una suscripción Premium activa. Si lo deseas puedes suscribirte de nuevo.\nSi crees que es un error porque tienes una suscripción activa, contáctanos a apps@support.example y te ayudaremos a resolverlo.")
                            .setButtons("Activar versión Premium", new DialogCallback() {
                                @Override
                                public void onClick() {
                                    // Sends a local kShowPremium broadcast for whichever receiver
                                    // shows the premium screen.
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
        // fromUserAction false makes a code 7 billing error grant the one-time premium.
        startPurchase(activity, callback, skuPremiumKey, false);
    }

    public PremiumState getState() {
        // Callers never see FREE; it is reported as PREMIUM_FREE.
        if(state == PremiumState.FREE)
            return PremiumState.PREMIUM_FREE;

        return state;
    }
}
