/*
 * Sells one-time tips through BillingConnector: it registers five consumable product ids,
 * connects, and reports fetched prices, completed purchases and billing errors to a TipCallback.
 * startBilling must run before launchPurchase, because it creates billingClient. A later
 * startBilling call replaces both the connector and the callback.
 */
package com.jaldafen.radiofm;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

public class TipPurchaseManager {
    /**
     * Double-brace initialization: an anonymous ArrayList subclass that holds the five tip product
     * ids registered as consumables.
     */
    private ArrayList productIds = new ArrayList() {{
        add("propina_s");
        add("propina_m");
        add("propina_l");
        add("propina_xl");
        add("propina_xxl");
    }};
    private BillingConnector billingClient;

    private TipCallback callback;

    public void startBilling(TipCallback callback){
        this.callback = callback;

        // Shared.currentActivity must be set here. Consuming and acknowledging are left to the
        // connector, and the matching callbacks below are empty.
        billingClient = new BillingConnector(Shared.currentActivity, Shared.currentActivity.getString(R.string.lc_license))
                .setConsumableIds(productIds)
                .autoConsume()
                .autoAcknowledge()
                .connect();

        billingClient.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onPurchasedProductsFetched(ProductType productType, List list) {

            }

            @Override
            public void onProductsPurchased(List list) {
                // Only the first purchase in the list is reported, by its product id.
                TipPurchaseManager.this.callback.onPurchaseComplete(((PurchaseInfo) list.get(0)).getProductInfo().getProduct());
                Log.d("PROPINAS", "Comprados");
            }

            @Override
            public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
                TipPurchaseManager.this.callback.onPurchaseError("Se ha producido un error "+response.getResponseCode());
                Log.d("PROPINAS", "Error");
            }

            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase) {

            }

            @Override
            public void onPurchaseConsumed(PurchaseInfo purchase) {

            }

            @Override
            public void onProductsFetched(List list) {
                // Maps each product id to its formatted one-time purchase price, e.g. propina_s to
                // the price text returned for it.
                TipPurchaseManager.this.callback.onProductsLoaded(new HashMap() {{
                    for (ProductInfo  productInfo: (List<ProductInfo>) list) {
                        put(productInfo.getProductDetails().getProductId(), productInfo.getProductDetails().getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                }});
                Log.d("PROPINAS", "Productos");
            }
        });
    }

    public void launchPurchase(String productId){
        // billingClient is null until startBilling has run.
        billingClient.purchase(Shared.currentActivity, productId);
    }

    public interface TipCallback{
        void onPurchaseComplete(String productPurchased);
        void onProductsLoaded(HashMap products);
        void onPurchaseError(String error);
    }
}
