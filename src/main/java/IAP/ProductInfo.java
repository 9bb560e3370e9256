/*
 * Holds the store details for one product from whichever API answered, the newer ProductDetails or
 * the older SkuDetails. Each constructor fills one of the two, and getProductId reads
 * ProductDetails first.
 */
package IAP;

import com.android.billingclient.api.SkuDetails;

public class ProductInfo {
    protected SkuDetails skuDetails = null;
    protected com.android.billingclient.api.ProductDetails productDetails = null;

    public ProductInfo(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * One-time products backed by ProductDetails use the one-time offer's formatted price.
     * Subscriptions and SkuDetails-backed entries fall back to SkuDetails.getPrice, so a
     * subscription backed only by ProductDetails yields null.
     */
    public String getPrice(boolean isSub) {
        if (productDetails != null && !isSub) {
            com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null)
                return oneTimePurchaseOfferDetails.getFormattedPrice();
        }
        if (skuDetails != null) {
            return skuDetails.getPrice();
        }
        return null;
    }

    public ProductInfo(com.android.billingclient.api.ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public com.android.billingclient.api.ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        if (productDetails != null) {
            return productDetails.getProductId();
        }
        if (skuDetails != null) {
            return skuDetails.getSku();
        }
        return null;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * BillingManager.startPurchase launches straight from the cache only when this is true.
     */
    public boolean hasDetails() {
        return productDetails != null || skuDetails != null;
    }

}
