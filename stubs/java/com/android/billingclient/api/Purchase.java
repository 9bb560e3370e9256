// Stand-in for Google Play Billing (com.android.billingclient.api): see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it: its fields are read from the signed JSON ("productIds", "purchaseToken",
 * "orderId", "purchaseState", "quantity", "acknowledged").
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject data;
    /**
     * When the stub store acknowledges a purchase, it sets this flag on the object it holds; Play
     * Billing's purchase objects keep their state.
     */
    boolean acknowledged;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
        this.acknowledged = data.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return data.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public int getQuantity() {
        return data.optInt("quantity", 1);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Only the "productIds" array is read here, whereas Play Billing also reads a single
     * "productId".
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = data.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
