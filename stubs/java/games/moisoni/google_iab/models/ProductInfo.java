// Stand-in for BillingConnector (com.github.moisoni97:google-inapp-billing), not served by the registry.
package games.moisoni.google_iab.models;

import com.android.billingclient.api.ProductDetails;

import games.moisoni.google_iab.enums.ProductType;

public class ProductInfo {
    private final ProductType productType;
    private final String product;
    private final ProductDetails productDetails;

    public ProductInfo(ProductType productType, String product, ProductDetails productDetails) {
        this.productType = productType;
        this.product = product;
        this.productDetails = productDetails;
    }

    public ProductType getSkuProductType() {
        return productType;
    }

    public String getProduct() {
        return product;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }
}
