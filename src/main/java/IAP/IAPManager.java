/*
 * Connects native game code to an in-app billing layer. Native code calls the static entry points,
 * which move the work to the UI thread and drive a lazily created BillingManager. Billing results
 * come back through a PurchaseListener, which reports each outcome to native code on the GL
 * thread. A cache of Product objects keyed by id holds each product's type and details, and price
 * queries, purchases and the consume-or-acknowledge choice all share it. One purchase at a time is
 * tracked in m_purchasingProductID: it is set before the purchase starts and cleared when its
 * outcome arrives, and a waiting dialog covers that span.
 */
package IAP;

import Bigcool2D.Localization.BCLocalizedString;

import Global.GlobalConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPManager {
    //==========================================================================
    // MARK: - Global Constants & Definitions
    // 常量 & 定义
    //==========================================================================
    private static final String kIAPManagerTextFile = "Text/IAP/IAPText.plist"; // 国际化文字资源

    //==========================================================================
    // MARK: - Shared Instance
    // 单例
    //==========================================================================
    private static final Object __shareIAPManagerLock = new Object();
    private static IAPManager __sharedIAPManagerInstance;
    /**
     * Creation happens under a lock, so concurrent first calls build only one instance; every
     * static entry point below reaches the manager through this method.
     */
    public static IAPManager sharedInstance() {
        synchronized (__shareIAPManagerLock) {
            if (__sharedIAPManagerInstance == null) {
                __sharedIAPManagerInstance = new IAPManager();
            }
        }
        return __sharedIAPManagerInstance;
    }

    //==========================================================================
    // MARK: - life cycle
    // 生命周期
    //==========================================================================
    public IAPManager() {
        // The listener is only handed to billing in init(); its callbacks read and clear the
        // shared m_purchasingProductID and report to native code through the onCallback methods.
        m_billingListener = new PurchaseListener() {
            @Override
            public void onServiceDisconnected() {
                // A lost connection reaches native code as a failed price update; the tracked
                // purchase id is left as it is.
                onCallbackUpdateAllPricesFailed();
            }

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                try {
                    // Only an OK response with at least one entry counts as success; an OK with an
                    // empty list is reported as failure, as is any exception, such as an element
                    // that is not a ProductInfo.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && productDetailsList != null
                            && productDetailsList.size() > 0) {
                        List<String> productIdList = new ArrayList<>();
                        List<String> priceList = new ArrayList<>();
                        // An entry with a null id or price is skipped for both lists, so position
                        // i in productIds always matches position i in prices; for example, three
                        // entries where the second has no price give two-element arrays holding
                        // the first and third.
                        for (int i = 0, n = productDetailsList.size(); i < n; i++) {
                            ProductInfo productDetails = (ProductInfo)productDetailsList.get(i);

                            String productId = productDetails.getProductId();
                            if (productId == null) { continue; }

                            String price = productDetails.getPrice(false);

                            if (price == null) { continue; }

                            productIdList.add(productId);
                            priceList.add(price);

                            // Details are attached only to products already cached by
                            // updateAllPrices or purchaseProduct; ids that come back without being
                            // cached are still reported in the arrays.
                            Product product = getProduct(productId);
                            if (product != null) {
                                product.setDetails(productDetails);
                            }
                        }

                        String[] productIds = new String[productIdList.size()];
                        String[] prices = new String[priceList.size()];

                        productIdList.toArray(productIds);
                        priceList.toArray(prices);

                        onCallbackUpdateAllPricesSuccess(productIds, prices);
                    } else {
                        onCallbackUpdateAllPricesFailed();
                    }
                } catch (Exception e) {
                    onCallbackUpdateAllPricesFailed();
                }
            }

            @Override
            public void onPurchasesUpdated(List<PurchaseInfo> updatedPurchases) {
                // A null or empty update changes nothing, not even the waiting dialog.
                if ((updatedPurchases == null) || updatedPurchases.isEmpty()) {
                    return;
                }
                // Consume and acknowledge below need the billing manager, so it is created here if
                // it is still missing.
                if (null == m_billingManager) {
                    init();
                }

                for (PurchaseInfo p : updatedPurchases) {
                    //设置购买中弹框消失
                    if (p.hasProduct(m_purchasingProductID)) {
                        dismissWaitingScreen(true);
                        m_purchasingProductID = null;
                    }
                    // Native code is told of the purchase before it is consumed or acknowledged;
                    // the GL-thread callback reads the receipt from p when it runs.
                    onCallbackPurchaseSuccess(p);

                    String productId = p.getFirstProduct();

                    // The product type decides the finishing call: consumable purchases are
                    // consumed and the rest are acknowledged. isConsumableProduct may ask native
                    // code when the cache holds no known type.
                    if (isConsumableProduct(productId)) {
                        m_billingManager.consume(p.getPurchase());
                    } else {
                        m_billingManager.acknowledge(p.getPurchase());
                    }
                }
            }

            @Override
            public void onPurchaseNotFound(List<Purchase> purchases) {
                // Acts only while a purchase is tracked. If the returned purchases already contain
                // that id, the purchase is reported as failed with ITEM_ALREADY_OWNED as it
                // stands, and the first match ends the search.
                if (m_purchasingProductID != null) {
                    //非常特殊的情况，把所有商品一次性，此处才刷新到商品 purchase 信息
                    for (Purchase p : purchases) {
                        if (PurchaseInfo.containsProduct(p, m_purchasingProductID)) {
                            //商品存在没消耗掉
                            showAlertPurchaseFailed(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, true);
                            onCallbackPurchaseFailed(m_purchasingProductID,
                                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
                            m_purchasingProductID = null;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPurchasePending(List<Purchase> purchases) {
                try {
                    // The waiting dialog closes only if the pending purchase is the tracked one,
                    // and the tracked id is kept because the purchase has not finished. The
                    // pending callback below fires in every case, even if these checks throw.
                    if (m_purchasingProductID != null) {
                        if (purchases != null && !purchases.isEmpty()) {
                            for (Purchase p : purchases) {
                                if (PurchaseInfo.containsProduct(p, m_purchasingProductID)) {
                                    //需要立马取消熊猫加载框，开启等待状态的回调，别把弹框出现顺序弄反 -- 一致性
                                    dismissWaitingScreen();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // 需要立马取消熊猫加载框，开启等待状态的回调，别把弹框出现顺序弄反 -- 一致性
                onCallbackPurchasePending();
            }

            @Override
            public void onPurchaseError(String productId, int responseCode) {
                // An error for an id other than the tracked one is ignored, so it cannot end the
                // current purchase.
                if (m_purchasingProductID != null && productId != null
                        && TextUtils.equals(m_purchasingProductID,productId)) {

                    m_purchasingProductID = null;
                    // The raw billing code is mapped before both the alert and the native
                    // callback; for example, SERVICE_DISCONNECTED becomes 4 and shows the
                    // connect-failed message.
                    responseCode = errorCodeFromResponse(responseCode);
                    showAlertPurchaseFailed(responseCode, true);
                    onCallbackPurchaseFailed(productId, responseCode);
                }
            }

            // Errors split three ways: a cancel or unavailable item closes the dialog with no
            // alert, already-owned shows an alert and queries purchases again, and anything else
            // shows an alert. Each path acts only while a purchase is tracked and then clears it.
            @Override
            public void onPurchaseResponseError(int responseCode, List<Purchase> purchases) {
                //m_purchasingProductID 这个是先就记下来的，并非是用户返回的
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                        || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    //请注意：用户自己主动点击取消购买会执行这个方法, 这里的时候直接移除熊猫, 不需要提示
                    if (m_purchasingProductID!=null) {
                        dismissWaitingScreen(true);
                        // A cancel reaches native code as 1 and an unavailable item as 3, with no
                        // alert shown.
                        onCallbackPurchaseFailed(m_purchasingProductID, errorCodeFromResponse(responseCode));
                        m_purchasingProductID = null;
                    }
                    return;
                }

                //商品已经购买，但是没有消耗会引起这个错误
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (m_purchasingProductID != null) {
                        showAlertPurchaseFailed(errorCodeFromResponse(responseCode), true);
                        // The literal 9 equals what errorCodeFromResponse gives for
                        // ITEM_ALREADY_OWNED.
                        onCallbackPurchaseFailed(m_purchasingProductID, 9);
                        m_purchasingProductID = null;
                        if (m_billingManager != null) {
                            // This runs only when a billing manager exists; the tracked id is
                            // already cleared, so results of this query no longer match it.
                            m_billingManager.queryPurchases();
                        }
                    }
                    return;
                }

                //其他错误
                if (m_purchasingProductID != null) {
                    // errorCodeFromResponse maps unlisted codes, such as ERROR, to 0, which shows
                    // the generic failure message.
                    showAlertPurchaseFailed(errorCodeFromResponse(responseCode), true);
                    onCallbackPurchaseFailed(m_purchasingProductID,  errorCodeFromResponse(responseCode));
                    m_purchasingProductID = null;
                }
            }
        };

    }

    //==========================================================================
    // MARK: - Public
    // 公共接口
    //==========================================================================


    public void onDestroy() {
        // Closes any waiting dialog on the calling thread.
        dismissWaitingScreen();
    }

    public void onResume() {
        // This is forwarded only once init() has created the billing manager; before that, a
        // resume does nothing.
        if (m_billingManager != null) {
            m_billingManager.onResume();
        }
    }

    //==========================================================================
    // MARK: - Private
    // 私有方法 - Android 排布
    //==========================================================================

    // MARK: - UI / UX

    private void showWaitingScreen(final String message) {
        // The dialog used depends on whether ProgressDialog can be loaded. If it cannot, a
        // non-cancelable AlertDialog with a spinner and text is used and tracked in m_dialogNew;
        // otherwise a ProgressDialog is tracked in m_dialog. In both cases an existing dialog is
        // kept, the new message is dropped, and UI errors are swallowed.
        try {
            Class.forName("android.app.ProgressDialog");
        } catch (Exception e) {
            try {
                if (m_dialogNew != null) {
                    return;
                }
                // Views are built on the activity context, so this must run on the UI thread.
                LinearLayout linearLayout = new LinearLayout(Cocos2dxActivity.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding(55, 55, 55, 55);
                linearLayout.setGravity(Gravity.START);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(layoutParams);

                ProgressBar progressBar = new ProgressBar(Cocos2dxActivity.getContext());
                progressBar.setIndeterminate(true);
                progressBar.setPadding(0, 0, 55, 0);
                progressBar.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                textViewLayoutParams.gravity = Gravity.CENTER;

                TextView instructionText = new TextView(Cocos2dxActivity.getContext());
                instructionText.setText(message);
                instructionText.setLayoutParams(textViewLayoutParams);

                linearLayout.addView(progressBar);
                linearLayout.addView(instructionText);

                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                builder.setCancelable(false);
                builder.setView(linearLayout);

                m_dialogNew = builder.create();
                m_dialogNew.show();
            } catch (Exception e1) {
            }
            return;
        }
        try {
            if (m_dialog!= null) {
                return;
            }

            m_dialog = new ProgressDialog(Cocos2dxActivity.getContext());
            m_dialog.setCancelable(false);
            m_dialog.setMessage(message);
            m_dialog.setIndeterminate(true);
            m_dialog.show();
        } catch (Exception e){

        }
    }

    /**
     * Callers off the UI thread pass true so the dialog is posted to it; callers already on it
     * pass false.
     */
    private void showWaitingScreen(final String message,final boolean isRunmain) {
        if (isRunmain) {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitingScreen(message);
                }
            });
        } else {
            showWaitingScreen(message);
        }
    }

    /**
     * When the activity is null, the dialog is closed on the current thread even if isRunMain
     * asked for the UI thread.
     */
    private void dismissWaitingScreen(final boolean isRunMain) {
        Activity activity = AppActivity.sharedInstance();
        if (activity != null && isRunMain) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingScreen();
                }
            });
        } else {
            dismissWaitingScreen();
        }
    }

    /**
     * Closes both dialog kinds and nulls them so the next showWaitingScreen creates a fresh one.
     * Each close is guarded on its own, so a failure on one still tries the other.
     */
    private void dismissWaitingScreen() {
        try {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
        }catch (Exception e){

        }

        try {
            if (m_dialogNew != null) {
                m_dialogNew.dismiss();
                m_dialogNew = null;
            }
        } catch (Exception e) {

        }

    }

    private void showWaitingScreenPurchasing(final boolean isRunMain){
        // purchaseProduct passes false because staticPurchaseProduct already runs it on the UI
        // thread.
        showWaitingScreen(localizedString("Purchasing"), isRunMain);
    }

    /**
     * With m_systemAlert 0 both alerts show, 1 shows only success alerts, 2 shows only failure
     * alerts, and any other value shows neither.
     */
    private boolean shouldShowFailureAlert() {
        return m_systemAlert == 0 || m_systemAlert == 2;
    }

    private boolean shouldShowSuccessAlert(){
        return m_systemAlert == 0 || m_systemAlert == 1;
    }

    /**
     * The waiting dialog is closed first, even when the alert itself is suppressed.
     */
    private void showAlertPurchaseFailed(final int  billingErrorCode, final boolean runInMainThread) {
        if (runInMainThread) {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertPurchaseFailed(billingErrorCode,false);
                }
            });
        } else {
            //同步方法后续逻辑在 showWaitingScreen()；所以需要关闭
            dismissWaitingScreen();

            if(!shouldShowFailureAlert()) { return; }

            String title = getPurchaseFailedTitle(billingErrorCode);
            String message = getPurchaseFailedMessage(billingErrorCode);
            String buttonText = localizedString("OK");
            showNoticeAlert(title, message, buttonText);
        }
    }

    /**
     * A non-empty productTitle replaces the default success message; the alert title stays the
     * localized thank-you text.
     */
    private void showAlertPurchaseSuccess(String productTitle) {
        if(!shouldShowSuccessAlert()) { return; }

        String title = localizedString("ThankYou");
        String message = localizedString("PurchasedSuccess");
        String buttonText = localizedString("OK");

        if ((productTitle != null) && !TextUtils.isEmpty(productTitle)) {
            message = productTitle;
        }

        showNoticeAlert(title, message, buttonText);
    }

    /**
     * Uses the activity context, so it must run on the UI thread; the button has no listener and
     * only closes the alert.
     */
    private void showNoticeAlert(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();

        alertDialog.show();
    }

    // MARK: - Data / Business

    private void init() {
        // Does nothing once the billing manager exists, so staticInit, updateAllPrices,
        // purchaseProduct and onPurchasesUpdated can all call it; the manager gets the shared
        // activity, this listener and the configured key.
        if (m_billingManager == null) {
            m_billingManager = new BillingManager(AppActivity.sharedInstance(),
                    m_billingListener, GlobalConfig.getGooglePlayBillingBase64Key());
        }
    }


    //MARK: - Cache

    private void cacheProduct(Product product) {
        // The first Product stored for an id is kept and later ones with the same id are ignored,
        // so callers change the cached object's type rather than replacing it.
        if (product == null) { return; }

        if (!m_productsCache.containsKey(product.getProductId())) {
            m_productsCache.put(product.getProductId(), product);
        }
    }

    private Product getProduct(String productId) {
        // Returns null for an id that was never cached.
        if (m_productsCache.containsKey(productId)) {
            return m_productsCache.get(productId);
        }
        return null;
    }

    private void updateAllPrices(String[] productIds) {
        if (m_billingManager == null) {
            init();
        }

        // A null or empty list fails at once, after the billing manager has been created.
        if (productIds == null || productIds.length == 0) {
            onCallbackUpdateAllPricesFailed();
            return;
        }

        try {
            List<Product> products = new ArrayList();

            for (int i = 0; i < productIds.length; i++) {
                String productId = productIds[i];
                Product product = getProduct(productId);
                // An unknown id is cached with type 0, so isConsumableProduct later asks native
                // code; the details come back through onProductDetailsResponse.
                if (product == null) {
                    // 0: 类型未知
                    product = new Product(0, productId);
                    cacheProduct(product);
                }
                products.add(product);
            }

            m_billingManager.queryProducts(products);
        } catch (Exception e) {
            onCallbackUpdateAllPricesFailed();
        }
    }

    private void purchaseProduct(final String productId, final boolean isConsumable) {

        if (m_billingManager == null) {
            init();
        }
        try {
            Product product = null;

            // The id is set before any check, so later listener callbacks and the failure paths
            // here refer to this id; a new purchase replaces any earlier tracked id.
            m_purchasingProductID = productId;  // 每次购买前更新最新要购买的商品id

            if (!TextUtils.isEmpty(productId)) {
                // 1: 消耗型商品, 2: 非消耗型商品
                int productType = isConsumable ? 1 : 2;

                product = getProduct(productId);
                if (product == null) {
                    product = new Product(productType, productId);
                    cacheProduct(product);
                } else {
                    product.setType(productType);
                }
            }

            // Only a null or empty id leaves product null, which fails at once with code 0 and the
            // generic message.
            if (product != null) {
                showWaitingScreenPurchasing(false);
                m_billingManager.startPurchase(product);
            } else {
                showAlertPurchaseFailed(0, false);
                onCallbackPurchaseFailed(productId, 0);
                m_purchasingProductID = null;
            }
        } catch (Exception e) {
            showAlertPurchaseFailed(0, false);
            onCallbackPurchaseFailed(productId, 0);
            m_purchasingProductID = null;
        }
    }


    //MARK: - Utils

    private String localizedString(String key) {
        // Every string comes from the one IAP text file, through native code.
        return BCLocalizedString.jniGetLocalizedString(key, kIAPManagerTextFile);
    }

    /**
     * Maps billing response codes to the small codes used by native code and
     * getPurchaseFailedMessage; for example, ITEM_NOT_OWNED becomes 7, and OK or any unlisted code
     * becomes 0.
     */
    private int errorCodeFromResponse(int originalCode) {
        int errorCode = 0;

        switch (originalCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:  //用户取消
                errorCode = 1;
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorCode = 2;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: //服务没连接上
                errorCode = 4;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:  //商品不存在（商品没有准备好）
                errorCode = 3;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:  //商品重复购买（商品已经购买，但是还没消耗）
                errorCode = 9;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorCode = 7;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * The title is the same for every error code.
     */
    private String getPurchaseFailedTitle(int billingErrorCode) {
        return localizedString("PurchaseFailedTitle");
    }


    /**
     * The message key is chosen by the mapped code: 9, 7, 3, 4 and 2 each have their own key, and
     * 0, 1 or any other value gets the generic failure message.
     */
    private String getPurchaseFailedMessage(int billingErrorCode) {
        String messageKey = "";
        if (billingErrorCode == 9) {
            messageKey = "AlreadyHaveItemMessage";
        } else if (billingErrorCode == 7) {
            messageKey = "PurchaseFailedMessageInvalidReceipt";
        } else if (billingErrorCode == 3) {
            messageKey = "PurchaseFailedMessageInvalidProduct";
        } else if (billingErrorCode == 4) {
            messageKey = "ConnectFailedMessage";
        } else if (billingErrorCode == 2) {
            messageKey = "SystemDisableMessage";
        } else {
            messageKey = "PurchaseFailedMessage";
        }

        return localizedString(messageKey);

    }

    /**
     * A cached type other than 0 answers directly, with 1 meaning consumable. Otherwise native
     * code decides and its answer is stored on the cached product or a new one.
     */
    private boolean isConsumableProduct(String productId) {
        if (productId == null) {
            return false;
        }
        Product product = getProduct(productId);

        try {
            if (product != null && product.getType() != 0) {
                return product.getType() == 1;
            }
        } catch (Exception e) {
        }

        boolean isConsumable = jniIsConsumableProduct(productId);
        // The native answer is cached: 1 for consumable, 2 otherwise.
        if (product == null) {
            cacheProduct(new Product(isConsumable ? 1 : 2, productId));
        } else {
            product.setType(isConsumable ? 1 : 2);
        }

        return isConsumable;
    }

    //==========================================================================
    // MARK: - Listeners & Delegates
    // 监听器 & 代理
    //==========================================================================
    private void onCallbackPurchaseFailed(final String productId, final int errorCode) {
        // Native callbacks run on the GL thread through runOnGLThread, as in each method below.
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniPurchaseFailed(productId, errorCode);
            }
        });
    }

    private void onCallbackPurchasePending() {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniPurchasePending();
            }
        });
    }

    private void onCallbackPurchaseSuccess(final PurchaseInfo p) {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The receipt is preferred. An empty receipt or the text null in any case falls
                // back to the original JSON, and a null result becomes an empty string, so native
                // code never receives null.
                String json = p.getReceipt();
                if (TextUtils.isEmpty(json) || TextUtils.equals(json.toLowerCase(), "null")) {
                    json = p.getOriginalJson();
                }
                if (json == null) {
                    json = "";
                }

                // The alert flag is read when this runs on the GL thread, not when the purchase
                // arrived.
                final boolean showSystemSuccess = shouldShowSuccessAlert();
                String productId = p.getFirstProduct();
                // A purchase holding one product uses the single-id call; otherwise all product
                // ids go in one call with the shared quantity.
                if (p.isSingleProduct()) {
                    jniPurchaseCompletedQuantity(productId, json, p.getQuantity(), showSystemSuccess);
                } else {
                    jniPurchaseCompletedMutiProducts(p.getProducts(), json, p.getQuantity(), showSystemSuccess);
                }
            }
        });
    }

    private void onCallbackUpdateAllPricesFailed() {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniUpdateAllPricesFailed();
            }
        });
    }

    private void onCallbackUpdateAllPricesSuccess(final String[] productIds, final String[] prices) {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniUpdateAllPricesSuccess(productIds, prices);
            }
        });
    }


    //==========================================================================
    // MARK: - JNI
    //==========================================================================
    public static native void jniPurchaseFailed(String productId, int errorCode);
    public static native void jniPurchasePending();
    public static native void jniPurchaseCompleted(String productId, String receipt, boolean showAlert);
    public static native void jniPurchaseCompletedQuantity(String productId, String receipt, int quantity, boolean showAlert);
    public static native void jniPurchaseCompletedMutiProducts(String[] productIds, String receipt, int quantity, boolean showAlert);
    public static native void jniUpdateAllPricesSuccess(String[] productIds, String[] prices);
    public static native void jniUpdateAllPricesFailed();
    /**
     * Called directly from isConsumableProduct on the thread that runs it; its answer is cached as
     * type 1 or 2.
     */
    public static native boolean jniIsConsumableProduct(String productId);


    //==========================================================================
    // MARK: - JNI Interface
    //==========================================================================
    public static void staticInit() {
        // The static methods are the native-facing API: each posts its work to the UI thread, so
        // the work may run after the call returns.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().init();
            }
        });
    }

    public static void staticSetSystemAlert(final int alertFlag) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read by shouldShowFailureAlert and shouldShowSuccessAlert, which define what
                // each value shows.
                sharedInstance().m_systemAlert = alertFlag;
            }
        });
    }

    public static void staticPurchaseProduct(final String productId, final boolean isConsumable) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().purchaseProduct(productId, isConsumable);
            }
        });
    }

    public static void staticShowAlertPurchaseSuccess(final String productTitle) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showAlertPurchaseSuccess(productTitle);
            }
        });
    }

    public static void staticUpdateAllPrices(final String[] productIds) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().updateAllPrices(productIds);
            }
        });
    }

    //==========================================================================
    // MARK: - IVars & Properties
    // 成员变量 & 属性
    //==========================================================================
    private PurchaseListener m_billingListener = null;
    /**
     * Null until init(); methods that need it either call init() first or skip when it is null.
     */
    private BillingManager m_billingManager = null;
    /**
     * Keyed by product id, with type 0 for unknown, 1 for consumable and 2 for non-consumable; a
     * cached product gains details when a price query returns it.
     */
    private Map<String, Product> m_productsCache = new HashMap<>();
    /**
     * The single in-flight purchase id, or null when none is tracked; the error, pending and
     * not-found callbacks act only while it is set.
     */
    private String m_purchasingProductID = null;

    /**
     * Each call of showWaitingScreen uses only one of these two, depending on whether
     * ProgressDialog loads.
     */
    private ProgressDialog m_dialog = null;
    private AlertDialog m_dialogNew = null;

    /**
     * Defaults to 0, so both alerts show until native code sets the flag.
     */
    private int m_systemAlert = 0;
}
