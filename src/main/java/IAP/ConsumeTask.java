/*
 * Runnable that BillingManager.consume holds back until the client is connected. It builds
 * ConsumeParams from the purchase token and starts an asynchronous consume whose reply goes to a
 * ConsumeListener bound to this task.
 */
package IAP;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

class ConsumeTask implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    ConsumeTask(BillingManager m, Purchase p) {
        manager = m;
        purchase = p;
    }

    @Override
    public void run() {
        // consume the purchase
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeListener consumeListener = new ConsumeListener(this);

            // With no client the consume is skipped and no reply arrives, so pendingSku stays as
            // it was.
            if (manager.billingClient != null) {
                manager.billingClient.consumeAsync(consumeParams, consumeListener);
            }
        } catch (Exception e) {

        }
    }
}
