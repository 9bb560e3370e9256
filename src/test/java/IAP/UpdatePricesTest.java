package IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import host.GameHost;

import org.junit.Test;

public class UpdatePricesTest extends IapTestBase {
    @Test
    public void pricesComeFromTheCatalogueIndexAligned() {
        BillingClient.addProduct("gems_100", "$0.99");
        BillingClient.addProduct("no_ads", "$2.99");
        IAPManager.staticInit();
        idle();
        IAPManager.staticUpdateAllPrices(new String[] {"no_ads", "unknown", "gems_100"});
        idle();
        assertEquals(asList("jniUpdateAllPricesSuccess([no_ads, gems_100], [$2.99, $0.99])"), GameHost.calls());
    }

    @Test
    public void noIdsAnErrorOrAnEmptyAnswerFail() {
        BillingClient.addProduct("gems_100", "$0.99");
        // asked before billing has connected: the service answers disconnected
        IAPManager.staticInit();
        IAPManager.staticUpdateAllPrices(new String[] {"gems_100"});
        idle();
        IAPManager.staticUpdateAllPrices(new String[0]);
        IAPManager.staticUpdateAllPrices(new String[] {"unknown"});
        idle();
        assertEquals(asList("jniUpdateAllPricesFailed()", "jniUpdateAllPricesFailed()", "jniUpdateAllPricesFailed()"),
                GameHost.calls());
    }
}
