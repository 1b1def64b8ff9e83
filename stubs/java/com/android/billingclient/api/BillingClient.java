// Stand-in for Google Play Billing (com.android.billingclient:billing), not served by the registry. It
// stands for a Play account that owns nothing: the connection comes up, and purchase queries answer OK
// with what the account owns, which stays empty unless a test approved a purchase (the test hook below).
// Callbacks run on the main thread.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    /**
     * Test hook, no app code sets it: when true, a purchase flow (BillingConnector's purchase or
     * subscribe) ends in a purchase that the account then owns; otherwise the user cancels it.
     */
    public static boolean testApprovePurchases = false;

    private static final Map<String, List<Purchase>> ownedPurchases = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {}

    public static Builder newBuilder(Context context) {
        // The context is ignored; the real client needs it to bind to the Play Store's billing
        // service.
        return new Builder();
    }

    /**
     * The account's purchases of one product type ("inapp", "subs"): empty, unless a purchase approved by
     * the test hook, or a test itself, put one there. Stand-in only, for BillingConnector and tests.
     */
    public static List<Purchase> owned(String productType) {
        return ownedPurchases.computeIfAbsent(productType, type -> new CopyOnWriteArrayList<>());
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always connects, at once and with OK; the real client binds asynchronously and can
        // report BILLING_UNAVAILABLE or a disconnect.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        final boolean connected = ready;
        final List<Purchase> purchases = new ArrayList<>(owned(params.getProductType()));
        mainHandler.post(() -> {
            if (connected) listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
            else listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
        });
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Does nothing; the real builder turns on support for pending purchases.
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient();
        }
    }

    /**
     * Lacks FEATURE_NOT_SUPPORTED (-2), which the real class has.
     */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
