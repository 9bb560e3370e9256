/*
 * Handles the billing library's reply to an acknowledgement. When the manager's pendingSku names a
 * product in the acknowledged purchase, the mark is cleared; the result code is not read.
 */
package IAP;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final AcknowledgeTask task;

    AcknowledgeListener(AcknowledgeTask t) {
        task = t;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        String itemId = task.manager.pendingSku;
        if(itemId != null && PurchaseInfo.containsProduct(task.purchase, itemId))
            task.manager.pendingSku = null;
    }
}
