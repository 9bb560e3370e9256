/*
 * Describes a product for sale by a numeric type and a store id. The type selects the store
 * category and whether the price comes from subscription or one-time details.
 */
package IAP;

import com.android.billingclient.api.BillingClient;

public class Product {
    protected int type;
    protected String productId;
    protected String formattedPrice = null;
    ProductInfo details = null;

    public Product(int type, String productId) {
        this.type = type;
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        // type 3 marks a subscription
        if (type == 3)
            return BillingClient.SkuType.SUBS;

        return BillingClient.SkuType.INAPP;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null details are ignored, so an earlier price is kept; otherwise formattedPrice is read from
     * the new details, with type 3 asking for the subscription price.
     */
    public void setDetails(ProductInfo details) {
        if (details == null)
            return;
        this.details = details;
        formattedPrice = details.getPrice(type == 3);
    }
}
