// Host stand-in (see GameHost): the game's side of IAP.IAPManager's natives.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "IAP.IAPManager")
public class ShadowIAPManager {
    @Implementation
    protected static void jniPurchaseFailed(String productId, int errorCode) {
        GameHost.record("jniPurchaseFailed", productId, errorCode);
    }

    @Implementation
    protected static void jniPurchasePending() {
        GameHost.record("jniPurchasePending");
    }

    @Implementation
    protected static void jniPurchaseCompleted(String productId, String receipt, boolean showAlert) {
        GameHost.record("jniPurchaseCompleted", productId, receipt, showAlert);
    }

    @Implementation
    protected static void jniPurchaseCompletedQuantity(String productId, String receipt, int quantity, boolean showAlert) {
        GameHost.record("jniPurchaseCompletedQuantity", productId, receipt, quantity, showAlert);
    }

    @Implementation
    protected static void jniPurchaseCompletedMutiProducts(String[] productIds, String receipt, int quantity, boolean showAlert) {
        GameHost.record("jniPurchaseCompletedMutiProducts", productIds, receipt, quantity, showAlert);
    }

    @Implementation
    protected static void jniUpdateAllPricesSuccess(String[] productIds, String[] prices) {
        GameHost.record("jniUpdateAllPricesSuccess", productIds, prices);
    }

    @Implementation
    protected static void jniUpdateAllPricesFailed() {
        GameHost.record("jniUpdateAllPricesFailed");
    }

    @Implementation
    protected static boolean jniIsConsumableProduct(String productId) {
        GameHost.record("jniIsConsumableProduct", productId);
        return GameHost.isConsumable(productId);
    }
}
