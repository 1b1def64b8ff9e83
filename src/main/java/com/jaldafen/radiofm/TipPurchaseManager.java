package com.jaldafen.radiofm;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the billing client for the tip products. startBilling must run before launchPurchase,
 * because the client is only created there.
 */
public class TipPurchaseManager {
    /**
     * Product ids handed to the billing client. The keys of the map given to onProductsLoaded come
     * from the products it reports back.
     */
    private ArrayList productIds = new ArrayList() {{
        add("propina_s");
        add("propina_m");
        add("propina_l");
        add("propina_xl");
        add("propina_xxl");
    }};
    private y6.X_2 billingClient;

    private TipCallback callback;

    public void startBilling(TipCallback callback){
        this.callback = callback;

        // Needs Shared.currentActivity to be set. The license string is read from resources.
        billingClient = new y6.X_2(Shared.currentActivity, Shared.currentActivity.getString(R.string.lc_license))
                .O0(productIds)
                .R()
                .Q()
                .T();

        billingClient.N0(new y6.Y_2() {
            @Override
            public void a(z6.b_2 purchase, List list) {

            }

            @Override
            public void b(List list) {
                // Only the first entry of the list is reported. An empty list would throw here.
                TipPurchaseManager.this.callback.onPurchaseComplete(((A6.f_2) list.get(0)).b().e());
                Log.d("PROPINAS", "Comprados");
            }

            @Override
            public void c(y6.X_2 billingClient, A6.a_2 acknowledgePurchaseError) {
                TipPurchaseManager.this.callback.onPurchaseError("Se ha producido un error "+acknowledgePurchaseError.a());
                Log.d("PROPINAS", "Error");
            }

            @Override
            public void d(A6.f_2 pendingPurchase) {

            }

            @Override
            public void e(A6.f_2 historyRecord) {

            }

            @Override
            public void f(List list) {
                TipPurchaseManager.this.callback.onProductsLoaded(new HashMap() {{
                    // If two products give the same key, the later one overwrites the earlier one
                    // in the map.
                    for (A6.e_2  productInfo: (List<A6.e_2>) list) {
                        put(productInfo.c().d(), productInfo.c().c().a());
                    }
                }});
                Log.d("PROPINAS", "Productos");
            }
        });
    }

    public void launchPurchase(String productId){
        billingClient.J0(Shared.currentActivity, productId);
    }

    public interface TipCallback{
        void onPurchaseComplete(String productPurchased);
        void onProductsLoaded(HashMap products);
        void onPurchaseError(String error);
    }
}
