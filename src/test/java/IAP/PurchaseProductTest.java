/*
 * Tests IAPManager.staticPurchaseProduct end to end: the recorded GameHost calls show what native
 * code was told, BillingClient.calls() shows what reached billing, and shownAlerts() shows what
 * the player saw. openStore registers two products and connects with the test key before each
 * test, so every purchase starts against a ready store. Each test starts a purchase, then runs
 * idle() so posted billing callbacks arrive before the logs are compared in order.
 */
package IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient;

import host.GameHost;

import org.junit.Before;
import org.junit.Test;

public class PurchaseProductTest extends IapTestBase {
    /**
     * Runs before every test, so BillingClient's log already holds the calls made by
     * initWithTestKey when a test starts.
     */
    @Before
    public void openStore() throws Exception {
        BillingClient.addProduct("gems_100", "$0.99");
        BillingClient.addProduct("no_ads", "$2.99");
        initWithTestKey();
    }

    @Test
    public void cancelledFlowClosesTheWaitingDialogAndFails() {
        IAPManager.staticPurchaseProduct("gems_100", true);
        ProgressDialog waiting = waitingDialog();
        // The waiting dialog is shown as soon as the call returns, before any billing result has
        // been delivered.
        assertTrue(waiting.isShowing());
        assertEquals("Purchasing...", shadowOf(waiting).getMessage());
        // The flow's result only arrives once the looper runs, which closes the dialog.
        idle();
        assertFalse(waiting.isShowing());
        // The test expects a flow with no pending or owned setup to fail with code 1 and to show
        // no alert.
        assertEquals(asList("jniPurchaseFailed(gems_100, 1)"), GameHost.calls());
        assertTrue(BillingClient.calls().contains("launchBillingFlow(gems_100)"));
        assertEquals(asList(), shownAlerts());
    }

    @Test
    public void unknownProductOrEmptyIdFailWithTheAlert() {
        IAPManager.staticPurchaseProduct("unknown", true);
        ProgressDialog waiting = waitingDialog();
        // The unknown id also opens the waiting dialog, and the failure closes it.
        idle();
        assertFalse(waiting.isShowing());
        IAPManager.staticPurchaseProduct("", true);
        idle();
        // Each failure is reported with its own code: 3 for an id billing does not know and 0 for
        // the empty id, with the matching alerts shown in the same order.
        assertEquals(asList("jniPurchaseFailed(unknown, 3)", "jniPurchaseFailed(, 0)"), GameHost.calls());
        assertEquals(asList("Purchase Failed: This item is not available for purchase.",
                "Purchase Failed: The purchase could not be completed. Please try again later."), shownAlerts());
    }

    @Test
    public void pendingPaymentClosesTheDialogAndReportsPending() {
        // Only the next flow ends pending, and it is reported as jniPurchasePending without a
        // product id and with no failure.
        BillingClient.setNextFlowPending();
        IAPManager.staticPurchaseProduct("gems_100", true);
        ProgressDialog waiting = waitingDialog();
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(asList("jniPurchasePending()"), GameHost.calls());
    }

    @Test
    public void ownedProductFailsWithCode9AndIsDeliveredByAFreshQuery() throws Exception {
        String json = purchaseJson("t1", 1, "no_ads");
        // Registers an owned purchase of no_ads with token t1, so launching its flow meets a
        // product the player already has.
        String signature = addSignedPurchase(json);
        // bought as consumable: its type decides, native code is not asked
        IAPManager.staticPurchaseProduct("no_ads", true);
        idle();
        // The already-owned failure (code 9) comes first, then the fresh query delivers t1 with
        // quantity 1.
        assertEquals(asList("jniPurchaseFailed(no_ads, 9)",
                "jniPurchaseCompletedQuantity(no_ads, " + receipt(json, signature) + ", 1, true)"), GameHost.calls());
        assertEquals(asList("Purchase Failed: You already own this item."), shownAlerts());
        // Dropping the first three calls, which come from initWithTestKey in openStore, leaves the
        // flow, the fresh query of both product types, and the consumption of t1 that follows from
        // passing true.
        assertEquals(asList("launchBillingFlow(no_ads)", "queryPurchases(inapp)", "queryPurchases(subs)", "consume(t1)"),
                BillingClient.calls().subList(3, BillingClient.calls().size()));
    }
}
