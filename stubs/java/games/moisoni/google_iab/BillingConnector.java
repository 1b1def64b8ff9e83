// Stand-in for BillingConnector (com.github.moisoni97:google-inapp-billing), not served by the registry. It
// sits on the Play Billing stand-in: the store lists no products, the purchases fetched are those the
// account owns (none, unless a test put some there), and a purchase or subscription flow ends with the
// user's cancel, unless a test set BillingClient.testApprovePurchases. Callbacks run on the main thread.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

public class BillingConnector {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> consumableIds = new ArrayList<>();
    private final List<String> nonConsumableIds = new ArrayList<>();
    private final List<String> subscriptionIds = new ArrayList<>();
    private boolean shouldAutoAcknowledge;
    private boolean shouldAutoConsume;
    private BillingClient billingClient;
    private BillingEventListener billingEventListener;

    public BillingConnector(Context context, String base64Key) {
        this.context = context;
    }

    public BillingConnector setConsumableIds(List<String> consumableIds) {
        this.consumableIds.addAll(consumableIds);
        return this;
    }

    public BillingConnector setNonConsumableIds(List<String> nonConsumableIds) {
        this.nonConsumableIds.addAll(nonConsumableIds);
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds.addAll(subscriptionIds);
        return this;
    }

    public BillingConnector autoAcknowledge() {
        shouldAutoAcknowledge = true;
        return this;
    }

    public BillingConnector autoConsume() {
        shouldAutoConsume = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    public BillingConnector connect() {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener((result, purchases) -> {}).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingEventListener != null) billingEventListener.onProductsFetched(new ArrayList<>());
                fetchPurchasedProducts(ProductType.INAPP, BillingClient.ProductType.INAPP);
                fetchPurchasedProducts(ProductType.SUBS, BillingClient.ProductType.SUBS);
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
        return this;
    }

    public void purchase(Activity activity, String productId) {
        launchPurchaseFlow(productId);
    }

    public void subscribe(Activity activity, String productId) {
        launchPurchaseFlow(productId);
    }

    private void fetchPurchasedProducts(ProductType productType, String billingType) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(billingType).build(), (result, purchases) -> {
            List<PurchaseInfo> infos = new ArrayList<>();
            for (Purchase purchase : purchases) {
                for (String product : purchase.getProducts()) infos.add(new PurchaseInfo(new ProductInfo(productType, product, null), purchase));
            }
            if (billingEventListener != null) billingEventListener.onPurchasedProductsFetched(productType, infos);
        });
    }

    private void launchPurchaseFlow(String productId) {
        final ProductType productType = subscriptionIds.contains(productId) ? ProductType.SUBS : ProductType.INAPP;
        if (!isReady()) {
            report(l -> l.onBillingError(this, new BillingResponse(ErrorType.CLIENT_NOT_READY, "Client is not ready yet", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)));
            return;
        }
        if (!BillingClient.testApprovePurchases) {
            report(l -> l.onBillingError(this, new BillingResponse(ErrorType.USER_CANCELED, "User cancelled the purchase flow", BillingClient.BillingResponseCode.USER_CANCELED)));
            return;
        }
        final Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject().put("productId", productId).put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 1).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final List<Purchase> owned = BillingClient.owned(productType == ProductType.SUBS ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);
        owned.add(purchase);
        final PurchaseInfo info = new PurchaseInfo(new ProductInfo(productType, productId, null), purchase);
        final boolean consume = shouldAutoConsume && consumableIds.contains(productId);
        if (consume) owned.remove(purchase);
        report(l -> {
            l.onProductsPurchased(Collections.singletonList(info));
            if (consume) l.onPurchaseConsumed(info);
            else if (shouldAutoAcknowledge) l.onPurchaseAcknowledged(info);
        });
    }

    private interface Event {
        void sendTo(BillingEventListener listener);
    }

    private void report(Event event) {
        mainHandler.post(() -> {
            if (billingEventListener != null) event.sendTo(billingEventListener);
        });
    }
}
