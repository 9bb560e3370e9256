/*
 * Tests staticUpdateAllPrices, which reports prices to native code either as one success call with
 * ids and prices in matching order or as jniUpdateAllPricesFailed.
 */
package IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import host.GameHost;

import org.junit.Test;

public class UpdatePricesTest extends IapTestBase {
    @Test
    public void pricesAskedBeforeBillingConnectsComeIndexAligned() {
        BillingClient.addProduct("gems_100", "$0.99");
        BillingClient.addProduct("no_ads", "$2.99");
        // No idle() between init and the request, so the prices are asked for before billing has
        // connected.
        IAPManager.staticInit();
        IAPManager.staticUpdateAllPrices(new String[] {"no_ads", "unknown", "gems_100"});
        idle();
        // The unknown id is left out, and the rest keep the request's order: no_ads before
        // gems_100, each paired with its price.
        assertEquals(asList("jniUpdateAllPricesSuccess([no_ads, gems_100], [$2.99, $0.99])"), GameHost.calls());
    }

    @Test
    public void noIdsAFailedConnectionOrAnEmptyAnswerFail() {
        BillingClient.addProduct("gems_100", "$0.99");
        // With billing unavailable the connection fails, which is reported as a failure.
        BillingClient.setBillingUnavailable(true);
        IAPManager.staticUpdateAllPrices(new String[] {"gems_100"});
        idle();
        BillingClient.setBillingUnavailable(false);
        // An empty id list fails, and so does a list whose only id billing does not know; with the
        // first case that makes three failures, in call order.
        IAPManager.staticUpdateAllPrices(new String[0]);
        IAPManager.staticUpdateAllPrices(new String[] {"unknown"});
        idle();
        assertEquals(asList("jniUpdateAllPricesFailed()", "jniUpdateAllPricesFailed()", "jniUpdateAllPricesFailed()"),
                GameHost.calls());
    }
}
