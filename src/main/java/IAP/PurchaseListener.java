/*
 * Callbacks a billing layer uses to report connection loss, product detail results, and completed,
 * pending, missing or failed purchases; IAPManager implements it to forward each outcome to native
 * code.
 */
package IAP;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void onServiceDisconnected();
    void onProductDetailsResponse(BillingResult billingResult, List productDetailsList);
    void onPurchasesUpdated(List<PurchaseInfo> updatedPurchases);
    void onPurchaseNotFound(List<Purchase> purchases);
    void onPurchasePending(List<Purchase> purchases);
    void onPurchaseError(String productId, int responseCode);

    void onPurchaseResponseError(int response, List<Purchase> purchases);
}
