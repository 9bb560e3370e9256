/*
 * Handles the billing library's reply to a consume request. Once it arrives, pendingSku is cleared
 * if the consumed purchase contains it, whatever the result code.
 */
package IAP;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener {
    final ConsumeTask task;

    ConsumeListener(ConsumeTask t) {
        task = t;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        String itemId = task.manager.pendingSku;
        if(itemId != null && PurchaseInfo.containsProduct(task.purchase, itemId))
            task.manager.pendingSku = null;
    }
}
