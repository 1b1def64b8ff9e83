// Stand-in for BillingConnector (com.github.moisoni97:google-inapp-billing), not served by the registry.
package games.moisoni.google_iab.models;

import com.android.billingclient.api.Purchase;

public class PurchaseInfo {
    private final ProductInfo productInfo;
    private final Purchase purchase;

    public PurchaseInfo(ProductInfo productInfo, Purchase purchase) {
        this.productInfo = productInfo;
        this.purchase = purchase;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getProduct() {
        return productInfo.getProduct();
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }
}
