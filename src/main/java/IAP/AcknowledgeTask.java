/*
 * Wraps one purchase in a Runnable so that BillingManager.runWhenReady can hold back its
 * acknowledgement until the client is connected. run builds the params from the purchase token and
 * passes the request to the client with an AcknowledgeListener bound to this task.
 */
package IAP;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;

class AcknowledgeTask implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    AcknowledgeTask(BillingManager m, Purchase p) {
        manager = m;
        purchase = p;
    }

    @Override
    public void run() {
        // acknowledge the purchase
        try {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The listener reads manager and purchase back from this task to decide whether to
            // clear pendingSku.
            AcknowledgeListener acknowledgeListener = new AcknowledgeListener(this);

            manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        } catch (Exception e) {

        }
    }
}
