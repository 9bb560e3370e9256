/*
 * Counts queryPurchases(inapp) entries in BillingClient's log to test when IAPManager queries
 * purchases again as the activity pauses and resumes, and tests that leaving the activity closes
 * the purchase dialog.
 */
package IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;

import org.junit.Test;

public class ResumeTest extends IapTestBase {
    /**
     * Only inapp queries are counted; each query pass is also logged with a subs entry.
     */
    private static int purchaseQueries() {
        return Collections.frequency(BillingClient.calls(), "queryPurchases(inapp)");
    }

    private void returnToTheGame() {
        // idle() afterwards lets the resume's query finish before the count is read.
        controller.pause().resume();
        idle();
    }

    @Test
    public void returningToTheGameQueriesPurchasesAgain() throws Exception {
        initWithTestKey();
        returnToTheGame();
        // One query from init and one from the return.
        assertEquals(2, purchaseQueries());
    }

    @Test
    public void theReturnFromABillingFlowSkipsOneQuery() throws Exception {
        BillingClient.addProduct("gems_100", "$0.99");
        initWithTestKey();
        IAPManager.staticPurchaseProduct("gems_100", true);
        idle();
        // The return straight after the billing flow adds no query, so the count stays at init's
        // 1; the next return queries again.
        returnToTheGame();
        assertEquals(1, purchaseQueries());
        returnToTheGame();
        assertEquals(2, purchaseQueries());
    }

    @Test
    public void leavingTheGameClosesTheWaitingDialog() throws Exception {
        BillingClient.addProduct("gems_100", "$0.99");
        initWithTestKey();
        IAPManager.staticPurchaseProduct("gems_100", true);
        ProgressDialog waiting = waitingDialog();
        // The purchase is still waiting when the activity is paused, stopped and destroyed.
        controller.pause().stop().destroy();
        assertFalse(waiting.isShowing());
    }
}
