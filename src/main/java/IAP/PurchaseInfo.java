/*
 * Wraps a Purchase for the game side, exposing its order id, products, token, quantity and a
 * signed receipt. Each getter handles a null purchase by returning null, zero, false or an empty
 * array. The static containsProduct is shared with the acknowledge and consume listeners to match
 * a purchase against BillingManager.pendingSku.
 */
package IAP;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    protected Purchase purchase = null;

    public PurchaseInfo(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Checks for an exact, case-sensitive match of productId against any of the purchase's
     * products; null inputs or a null product list give false.
     */
    static public boolean containsProduct(Purchase purchase, String productId) {
        if (purchase == null || productId == null)
            return false;

        List<String> items = purchase.getProducts();
        if (items == null)
            return false;

        for (String item : items) {
            if (TextUtils.equals(item, productId))
                return true;
        }
        return false;
    }

    public String getOrderId() {
        return purchase == null ? null : purchase.getOrderId();
    }

    /**
     * Returns the first product id, or null when the purchase lists none.
     */
    public String getFirstProduct() {
        if (purchase == null)
            return null;
        if (purchase.getProducts().size() > 0)
            return purchase.getProducts().get(0);
        return null;
    }

    /**
     * The array is sized from the product list and filled by toArray, so its length equals the
     * number of products.
     */
    public String[] getProducts() {
        if (purchase == null) {
            return new String[0];
        } else {
            String[] products = new String[purchase.getProducts().size()];
            purchase.getProducts().toArray(products);
            return products;
        }
    }

    Purchase getPurchase() {
        return purchase;
    }

    public String getOriginalJson() {
        return purchase == null ? null : purchase.getOriginalJson();
    }

    /**
     * The receipt that the game checks: the signed purchase data with its signature, as JSON.
     */
    public String getReceipt() {
        if (purchase == null)
            return null;
        // Builds an object with "data" holding the signed JSON and "signature" holding its
        // signature; a JSONException while building yields null rather than a partial receipt.
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("data", purchase.getOriginalJson());
            receipt.put("signature", purchase.getSignature());
            return receipt.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPurchaseToken() {
        return purchase == null ? null : purchase.getPurchaseToken();
    }

    public int getQuantity() {
        return purchase == null ? 0 : purchase.getQuantity();
    }

    public boolean hasProduct(String productId) {
        return containsProduct(purchase, productId);
    }

    /**
     * True only for a purchase covering exactly one product id; a purchase with several products
     * gives false.
     */
    public boolean isSingleProduct() {
        if (purchase == null)
            return false;
        return purchase.getProducts().size() == 1;
    }
}
