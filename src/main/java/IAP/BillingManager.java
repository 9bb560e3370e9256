/*
 * Connects a Play BillingClient, queries product details and owned purchases, launches purchase
 * flows and sends each outcome to a PurchaseListener. Calls that need the service go through
 * runWhenReady, which runs them at once when connected. Otherwise it goes through connect, which
 * queues them as PendingAction entries while a connection is starting and runs them when setup
 * finishes. Details from either the ProductDetails or the older SkuDetails API are cached in
 * skuCache under cacheLock, so startPurchase can launch directly on a cache hit. pendingSku marks
 * the product whose flow is open, and purchase updates are sorted by state and signature before
 * they reach the listener.
 */
package IAP;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Base64 key for signature checks; while it is null, verifySignature rejects every purchase,
     * so all PURCHASED items go to onPurchaseNotFound.
     */
    private String publicKey = null;
    /**
     * Package-private so that AcknowledgeTask and ConsumeTask can use it; built in the
     * constructor, and rebuilt in connect only if it is null.
     */
    BillingClient billingClient = null;
    /**
     * Set only by the setup and disconnection callbacks; runWhenReady also checks isReady, so a
     * stale true still leads to connect.
     */
    private boolean connected = false;
    private boolean connecting = false;
    private PurchaseListener listener = null;
    /**
     * Maps a product id to its ProductInfo. Every details query fills it, and it is cleared after
     * failed purchase updates and failed direct launches; every access holds cacheLock.
     */
    private Map skuCache = new HashMap();
    private final Object cacheLock = new Object();
    /**
     * Actions queued by connect while a connection is starting; the list is swapped for a new one
     * under pendingLock before its actions run.
     */
    private List pendingTasks = new ArrayList<PendingAction>();
    private final Object pendingLock = new Object();
    /**
     * Product id whose billing flow is open, or null; set just before launchBillingFlow and
     * cleared on launch failure, on onResume, or when an acknowledge or consume reply covers that
     * product.
     */
    protected String pendingSku = null;

    public BillingManager(Activity activity, PurchaseListener listener, String publicKey) {
        this.publicKey = publicKey;
        this.listener = listener;
        connecting = false;

        this.billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases().build();
        // Connects at once and, on success, loads owned INAPP purchases (and SUBS where supported)
        // through onPurchasesUpdated; no failure action is given.
        connect(
                new Runnable() {
                    @Override
                    public void run() {
                        queryPurchases();
                    }
                }, null);
    }

    /**
     * Returns true only if a key is set and SignatureVerifier accepts the signature; an
     * IOException from a malformed key is caught and counts as not verified.
     */
    private boolean verifySignature(String content, String signature) {
        if (publicKey == null) {
            return false;
        }

        try {
            return SignatureVerifier.verifyPurchase(publicKey, content, signature);
        } catch (IOException ignored) {
        }

        return false;
    }

    /**
     * The signature covers the purchase's original JSON text, so that exact string is what gets
     * checked; a null purchase is invalid.
     */
    protected boolean isPurchaseValid(Purchase purchase) {
        if (purchase == null)
            return false;

        return verifySignature(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Null and already acknowledged purchases are skipped; otherwise the AcknowledgeTask runs now
     * or after connecting, and nothing runs if the connection fails.
     */
    public void acknowledge(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        if (purchase.isAcknowledged()) {
            return;
        }

        runWhenReady(new AcknowledgeTask(this, purchase), null);
    }

    /**
     * Consumes whatever the acknowledgement state, deferring through runWhenReady in the same way
     * as acknowledge.
     */
    public void consume(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        runWhenReady(new ConsumeTask(this, purchase), null);
    }

    /**
     * Uses the ProductDetails query when the client reports PRODUCT_DETAILS support, otherwise the
     * SkuDetails path; both cache the results and then launch.
     */
    protected void launchPurchase(Product product) {
        if (isProductDetailsSupported()) {
            launchProductPurchase(product);
        } else {
            launchSkuPurchase(product);
        }
    }

    /**
     * Queries details for this one product, caches every returned entry, then launches the flow;
     * each failure clears pendingSku and reports onPurchaseError with the product id.
     */
    protected void launchSkuPurchase(final Product product) {
        List productIds = new ArrayList();
        productIds.add(product.getProductId());
        SkuDetailsParams queryDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(product.getProductType()).build();

        billingClient.querySkuDetailsAsync(queryDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();

                // A failed query passes the library's own response code on to the listener.
                if (responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), responseCode);
                    return;
                }

                SkuDetails details = null;
                synchronized (cacheLock) {
                    for (final SkuDetails skuDetails : skuDetailsList) {
                        final String sku = skuDetails.getSku();
                        if (sku == null)
                            continue;

                        final ProductInfo productInfo = new ProductInfo(skuDetails);
                        skuCache.put(sku, productInfo);

                        if (TextUtils.equals(product.getProductId(), sku)) {
                            details = skuDetails;
                            // no break, continue prepare the cache
                        }
                    }
                }

                // Reached when the query succeeds but no returned SKU matches the id, for example
                // when an unknown id yields an empty list; reported as ITEM_UNAVAILABLE.
                if (details == null) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    return;
                }

                // Subscriptions are rejected only after the caching loop, so their details still
                // reach skuCache.
                if (TextUtils.equals(product.getProductType(), BillingClient.SkuType.SUBS)) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    return;
                }

                // Set before launching so that an onResume call while the flow is open finds a
                // pending product and only clears it, instead of querying purchases.
                pendingSku = details.getSku();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                // launchBillingFlow reports only whether the flow could start; the purchase result
                // arrives later through onPurchasesUpdated.
                BillingResult resultCode = billingClient.launchBillingFlow(AppActivity.sharedInstance(), billingFlowParams);

                if (resultCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), resultCode.getResponseCode());
                }
            }
        });
    }

    /**
     * Follows the same steps as launchSkuPurchase with the ProductDetails API: query one product,
     * cache all results, reject missing ids and subscriptions, then launch.
     */
    protected void launchProductPurchase(final Product product) {
        List productList = new ArrayList();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.getProductId())
                .setProductType(product.getProductType()).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();

                // A null list with an OK code is also treated as a failure and carries that OK
                // code to onPurchaseError.
                if (responseCode != BillingClient.BillingResponseCode.OK || productDetailsList == null) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), responseCode);
                    return;
                }

                com.android.billingclient.api.ProductDetails details = null;
                synchronized (cacheLock) {
                    for (final com.android.billingclient.api.ProductDetails productDetails : productDetailsList) {
                        final String sku = productDetails.getProductId();
                        if (sku == null)
                            continue;

                        skuCache.put(sku, new ProductInfo(productDetails));

                        if (TextUtils.equals(product.getProductId(), sku)) {
                            details = productDetails;
                            // no break, continue prepare the cache
                        }
                    }
                }

                if (details == null) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    return;
                }

                if (TextUtils.equals(product.getProductType(), BillingClient.SkuType.SUBS)) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    return;
                }

                // The flow takes a list of ProductDetailsParams; the single entry buys the matched
                // product.
                List productDetailsParamsList = new ArrayList();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details).build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList).build();
                // Set after the params are built and before launching, for the same onResume
                // reason as in launchSkuPurchase.
                pendingSku = details.getProductId();
                BillingResult resultCode = billingClient.launchBillingFlow(AppActivity.sharedInstance(), billingFlowParams);


                if (resultCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    pendingSku = null;
                    listener.onPurchaseError(product.getProductId(), resultCode.getResponseCode());
                }
            }
        });
    }

    /**
     * Batch query through the older API; null entries, entries without an id and type 3 entries
     * are dropped, and the request is always typed INAPP.
     */
    protected void querySkuDetails(List products) {
        List<String> itemIds = new ArrayList<>();
        for (Object object : products) {
            Product product = (Product) object;
            if (product == null)
                continue;
            if (product.getProductId() == null)
                continue;
            if (product.getType() == 3) // skip subscription products
                continue;

            itemIds.add(product.getProductId());
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(itemIds).setType(BillingClient.SkuType.INAPP).build();
        // The listener always receives onProductDetailsResponse, with an empty list on an error
        // code, an empty result or an exception while caching; entries added before an exception
        // stay in the list.
        billingClient.querySkuDetailsAsync(skuDetailsParams, (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {

            List detailsList = new ArrayList();
            try {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    synchronized (cacheLock) {
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            final String sku = skuDetails.getSku();
                            if (sku == null)
                                continue;

                            final ProductInfo productInfo = new ProductInfo(skuDetails);
                            skuCache.put(sku, productInfo);

                            detailsList.add(productInfo);
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The original BillingResult is passed on, so the listener can tell an empty catalogue
            // (OK with an empty list) from a failure.
            if (listener != null)
                listener.onProductDetailsResponse(billingResult, detailsList);

        });

    }

    /**
     * Receives results of launched flows from the billing client, and is also called directly by
     * queryPurchases with owned purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result != null ? result.getResponseCode()
                : BillingClient.BillingResponseCode.ERROR;

        // Error codes and null lists go to onPurchaseResponseError; the cache is cleared except on
        // USER_CANCELED and ITEM_ALREADY_OWNED, so the next startPurchase queries details again.
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                    responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                synchronized (cacheLock) {
                    this.skuCache.clear(); // reset cache
                }
            }

            listener.onPurchaseResponseError(responseCode, purchases);
            return;
        }

        // add to a list
        List<PurchaseInfo> valid = new ArrayList<>();
        List<Purchase> invalid = new ArrayList<>();
        List<Purchase> pending = new ArrayList<>();
        // PURCHASED items are split into valid and invalid by the signature check, PENDING items
        // get their own list, and items in any other state are dropped.
        for (Purchase purchase : purchases) {
            if (purchase == null)
                continue;

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (isPurchaseValid(purchase)) {
                    valid.add(new PurchaseInfo(purchase));
                } else {
                    invalid.add(purchase);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                pending.add(purchase);
            }
        }

        // Each group is reported only when it is non-empty, in the order valid, invalid, pending,
        // so one update can trigger up to three callbacks.
        if (valid.size() > 0) {
            listener.onPurchasesUpdated(valid);
        }

        if (invalid.size() > 0) {
            listener.onPurchaseNotFound(invalid);
        }

        if (pending.size() > 0) {
            listener.onPurchasePending(pending);
        }
    }

    /**
     * ProductDetails counterpart of querySkuDetails; each entry carries getProductType, which is
     * INAPP for every entry that passes the type 3 filter.
     */
    protected void queryProductDetails(List products) {
        List<QueryProductDetailsParams.Product> itemIds = new ArrayList<>();
        for (Object object : products) {
            Product product = (Product) object;
            if (product == null)
                continue;
            if (product.getProductId() == null)
                continue;
            if (product.getType() == 3) // skip subscription products
                continue;

            itemIds.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.getProductId())
                    .setProductType(product.getProductType()).build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(itemIds).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> productDetailsList) -> {

            List detailsList = new ArrayList();
            try {
                int responseCode = billingResult.getResponseCode();
                // Same contract as querySkuDetails: every id returned is cached and listed, and
                // any failure leaves the list empty.
                if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                    synchronized (cacheLock) {
                        for (final com.android.billingclient.api.ProductDetails productDetails : productDetailsList) {
                            final String productId = productDetails.getProductId();
                            if (productId == null)
                                continue;

                            final ProductInfo details = new ProductInfo(productDetails);
                            skuCache.put(productId, details);

                            detailsList.add(details);
                        }
                    }
                }
            } catch (Exception e) {

            }

            if (listener != null)
                listener.onProductDetailsResponse(billingResult, detailsList);
        });
    }

    /**
     * When connected and ready, success runs on the calling thread; otherwise connect runs it
     * after setup, or runs failure if setup fails.
     */
    protected void runWhenReady(Runnable success, Runnable failure) {
        if (connected && billingClient != null && billingClient.isReady()) {
            success.run();
            return;
        }
        connect(success, failure);
    }

    /**
     * Asks the live client whether PRODUCT_DETAILS is supported; returns false when there is no
     * client.
     */
    protected boolean isProductDetailsSupported() {
        if (billingClient == null) {
            return false;
        }
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    protected boolean isSubscriptionSupported() {
        if (billingClient == null) {
            return false;
        }
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * While a connection is starting, nothing happens, since the setup path queries purchases
     * itself when it was started by the constructor.
     */
    public void onResume() {
        // skip while a connection is in progress
        if (connecting) {
            return;
        }

        // With no product pending, owned purchases are queried and fed to onPurchasesUpdated; with
        // one pending, this call only clears the mark, so the next call queries again.
        if (pendingSku == null) {
            queryPurchases();
        } else {
            // back from a purchase flow: clear the pending product
            pendingSku = null;
        }
    }

    /**
     * A null product fails with ITEM_UNAVAILABLE, a failed connection with SERVICE_UNAVAILABLE,
     * and a subscription the client cannot handle with FEATURE_NOT_SUPPORTED.
     */
    public void startPurchase(final Product product) {
        if (product == null) {
            if (listener != null) {
                listener.onPurchaseError(null, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            }
            return;
        }

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(product.getProductType(), BillingClient.SkuType.SUBS)) {

                    if (!isSubscriptionSupported()) {
                        listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                        return;
                    }
                }

                String productId = product.getProductId();
                ProductInfo details = null;
                synchronized (cacheLock) {
                    // A cache hit that holds details skips the query round trip; a miss goes
                    // through launchPurchase, which queries and caches first.
                    if (skuCache.containsKey(productId)) {
                        details = (ProductInfo) skuCache.get(productId);
                    }
                }

                if (details == null || !details.hasDetails()) {
                    launchPurchase(product);
                } else {
                    // Subscriptions that passed the support check still end here or in the launch
                    // methods with FEATURE_NOT_SUPPORTED, so no subscription flow is launched.
                    if (TextUtils.equals(product.getProductType(), BillingClient.SkuType.SUBS)) {
                        pendingSku = null;
                        listener.onPurchaseError(product.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                        return;
                    }

                    // Marked before the launch, in the same way as in the launch methods.
                    pendingSku = productId;
                    BillingResult resultCode;
                    // An entry holds either ProductDetails or SkuDetails, depending on which query
                    // filled it, and the flow params are built to match.
                    if (details.getProductDetails() != null) {
                        List productDetailsParamsList = new ArrayList();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details.getProductDetails()).build()
                        );
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList).build();
                        resultCode = billingClient.launchBillingFlow(AppActivity.sharedInstance(), billingFlowParams);
                    } else {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(details.getSkuDetails()).build();
                        resultCode = billingClient.launchBillingFlow(AppActivity.sharedInstance(), billingFlowParams);
                    }

                    // A failed launch also empties skuCache, so the next attempt fetches fresh
                    // details.
                    if (resultCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        pendingSku = null;
                        if (listener != null) {
                            listener.onPurchaseError(productId, resultCode.getResponseCode());
                        }
                        synchronized (cacheLock) {
                            skuCache.clear(); // reset cache
                        }
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs only when the connection attempt fails; queued actions whose setup succeeds
                // never reach this.
                listener.onPurchaseError(product.getProductId(),
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            }
        });
    }

    /**
     * Queries owned INAPP purchases and, if supported, SUBS purchases; each non-empty OK reply
     * goes through onPurchasesUpdated, so it gets the same signature checks and callbacks as live
     * updates.
     */
    protected void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Failed or empty replies are dropped without any callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            onPurchasesUpdated(billingResult, list);
                        }
                    }
                });

                // The subscription check runs right after the INAPP request is issued, without
                // waiting for its reply.
                if (!isSubscriptionSupported())
                    return;

                QueryPurchasesParams queryPurchasesParams2 = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.SUBS).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams2, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            onPurchasesUpdated(billingResult, list);
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * A null or empty list is reported through onServiceDisconnected, the same callback as a
     * failed connection, and no query is made.
     */
    public void queryProducts(List products) {
        if (products == null || products.isEmpty()) {
            if (listener != null) {
                listener.onServiceDisconnected();
            }
            return;
        }

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (isProductDetailsSupported()) {
                    queryProductDetails(products);
                } else {
                    querySkuDetails(products);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onServiceDisconnected();
                }
            }
        });
    }

    /**
     * Only one connection attempt runs at a time. While one is starting, calls with any action are
     * queued and run by its setup result, and calls with neither action are dropped.
     */
    public void connect(final Runnable success, final Runnable failure) {
        if (connecting) {
            if (success == null && failure == null)
                return;

            synchronized (pendingLock) {
                PendingAction action = new PendingAction();
                action.success = success;
                action.failure = failure;
                pendingTasks.add(action);
            }
            return;
        }

        if (this.billingClient == null) {
            // Recreated from the shared AppActivity when absent; otherwise the client from the
            // constructor is reused.
            this.billingClient = BillingClient.newBuilder(AppActivity.sharedInstance()).setListener(this)
                    .enablePendingPurchases().build();
        }

        // Set before startConnection so that calls arriving before setup finishes are queued
        // instead of starting a second connection.
        connecting = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any response code other than OK counts as a failed setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;

                    // success
                    if (success != null) {
                        // The caller's action runs first, then the queued ones, all on the thread
                        // that delivers the setup callback.
                        success.run();
                    }
                    // run pending tasks
                    List tasks = null;
                    // The list is swapped out under the lock and its actions run outside it, so
                    // actions queued meanwhile land in the new list.
                    synchronized (pendingLock) {
                        if (pendingTasks.size() > 0) {
                            tasks = pendingTasks;
                            pendingTasks = new ArrayList<PendingAction>();
                        }
                    }
                    if (tasks != null) {
                        for (Object object : tasks) {
                            PendingAction action = (PendingAction) object;
                            if (action.success != null)
                                action.success.run();
                        }
                    }
                } else {
                    // On failure only the failure actions run; queued success actions are dropped.
                    connected = false;

                    if (failure != null) {
                        failure.run();
                    }
                    // break all pending tasks
                    List tasks = null;
                    synchronized (pendingLock) {
                        if (pendingTasks.size() > 0) {
                            tasks = pendingTasks;
                            pendingTasks = new ArrayList<PendingAction>();
                        }
                    }
                    if (tasks != null) {
                        for (Object object : tasks) {
                            PendingAction action = (PendingAction) object;
                            // Entries with a null failure, such as those from acknowledge, consume
                            // and queryPurchases, are dropped without any callback.
                            if (action.failure != null)
                                action.failure.run();
                        }
                    }
                }

                // Cleared only after every action has run, so connect calls made by those actions
                // are queued into the new list.
                connecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flags are reset; the next runWhenReady finds connected false and
                // reconnects.
                connected = false;
                connecting = false;
            }
        });
    }

    /**
     * A call made while a connection is starting: success runs once setup succeeds, failure once
     * it fails.
     */
    static class PendingAction {
        Runnable success;
        Runnable failure;
    }
}
