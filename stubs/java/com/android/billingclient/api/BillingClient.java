// Stand-in for Google Play Billing (com.android.billingclient.api): the Play store and its billing service
// are not part of this build. This client connects (its setup answers on the main looper), serves the
// product catalogue that the driver gives, and answers every billing flow unpaid (USER_CANCELED), or
// ITEM_ALREADY_OWNED for an owned product, or with a pending purchase when the driver says the player
// pays later. It lists no owned purchase unless the driver's own addPurchase puts one in (signed by the
// driver), and consumes or acknowledges the purchases that it holds. A client that is not connected
// answers as a disconnected service; while the driver says billing is unavailable, setup fails. Every
// answer comes on the main looper; what the store did is kept in calls().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "productDetails";
    }

    // The store, shared by every client: product id to formatted price, the owned purchases, what it did.
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> calls = new ArrayList<>();
    private static boolean nextFlowPending = false;
    private static boolean billingUnavailable = false;

    /** Empties the store: no products, no purchases, nothing recorded. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        calls.clear();
        nextFlowPending = false;
        billingUnavailable = false;
    }

    /** Puts an in-app product on sale at a formatted price. */
    public static void addProduct(String productId, String formattedPrice) {
        catalogue.put(productId, formattedPrice);
    }

    /** Puts a purchase, signed by the caller, among the owned in-app purchases. */
    public static void addPurchase(String originalJson, String signature) throws JSONException {
        owned.add(new Purchase(originalJson, signature));
    }

    /** The player picks a way of paying that completes later: the next billing flow ends pending. */
    public static void setNextFlowPending() {
        nextFlowPending = true;
    }

    /** Whether billing is unavailable on the device, so that a connection's setup fails. */
    public static void setBillingUnavailable(boolean unavailable) {
        billingUnavailable = unavailable;
    }

    /** What the store did, in order. */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real call turns on pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The real build() throws without a listener or without enablePendingPurchases(); this
         * stub never checks either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        calls.add("startConnection");
        main.post(() -> {
            ready = !billingUnavailable;
            stateListener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The feature is ignored here: any feature is OK while connected, unlike the real client,
     * which checks it.
     */
    public BillingResult isFeatureSupported(String feature) {
        return status();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : ready ? params.products : new ArrayList<QueryProductDetailsParams.Product>()) {
            if (catalogue.containsKey(product.productId)) {
                details.add(new ProductDetails(product.productId, catalogue.get(product.productId)));
            }
        }
        BillingResult result = status();
        main.post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : ready ? params.skus : new ArrayList<String>()) {
            if (catalogue.containsKey(sku)) {
                details.add(new SkuDetails(sku, catalogue.get(sku)));
            }
        }
        BillingResult result = status();
        main.post(() -> responseListener.onSkuDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return status();
        }
        calls.add("launchBillingFlow(" + params.productId + ")");
        List<Purchase> purchases = null;
        int answer = BillingResponseCode.USER_CANCELED;
        if (owns(params.productId)) {
            answer = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (nextFlowPending) {
            nextFlowPending = false;
            answer = BillingResponseCode.OK;
            purchases = new ArrayList<>();
            purchases.add(pendingPurchase(params.productId));
        }
        BillingResult result = new BillingResult(answer);
        List<Purchase> answered = purchases;
        main.post(() -> listener.onPurchasesUpdated(result, answered));
        return status();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            calls.add("queryPurchases(" + params.productType + ")");
            if (SkuType.INAPP.equals(params.productType)) {
                purchases.addAll(owned);
            }
        }
        BillingResult result = status();
        main.post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = settle("consume", params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = settle("acknowledge", params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult status() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** Consumes (removes) or acknowledges the owned purchase with this token. */
    private BillingResult settle(String action, String purchaseToken) {
        if (!ready) {
            return status();
        }
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                calls.add(action + "(" + purchaseToken + ")");
                if (action.equals("consume")) {
                    owned.remove(purchase);
                } else {
                    purchase.acknowledged = true;
                }
                return status();
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase pendingPurchase(String productId) {
        try {
            JSONObject json = new JSONObject()
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseToken", "pending." + productId)
                    .put("purchaseState", Purchase.PurchaseState.PENDING);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
