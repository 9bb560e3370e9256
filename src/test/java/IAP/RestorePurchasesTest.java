/*
 * Tests what IAPManager does with purchases BillingClient already holds when it connects or
 * resumes: which reach native code, and whether each is consumed, acknowledged or dropped.
 * Purchases are signed through addSignedPurchase so the signature check passes with the test key.
 * GameHost.setConsumableIds sets what jniIsConsumableProduct answers, and that answer chooses
 * between consuming and acknowledging.
 */
package IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import host.GameHost;

import java.util.List;

import org.junit.Test;

public class RestorePurchasesTest extends IapTestBase {
    @Test
    public void initRestoresAValidPurchaseAndConsumesIt() throws Exception {
        // Marks gems_100 consumable, so the restored purchase is delivered with its quantity of 2
        // and then consumed by token.
        GameHost.setConsumableIds("gems_100");
        String json = purchaseJson("t1", 2, "gems_100");
        String signature = addSignedPurchase(json);
        initWithTestKey();
        assertEquals(asList("jniIsConsumableProduct(gems_100)",
                "jniPurchaseCompletedQuantity(gems_100, " + receipt(json, signature) + ", 2, true)"), GameHost.calls());
        assertEquals(asList("startConnection", "queryPurchases(inapp)", "queryPurchases(subs)", "consume(t1)"),
                BillingClient.calls());
    }

    @Test
    public void nonConsumablePurchasesAreAcknowledgedOnceAndNeverConsumed() throws Exception {
        // A single purchase holding two products: the test expects native code to be asked only
        // about the first one and the delivery to list both.
        String bundle = purchaseJson("t2", 1, "no_ads", "starter");
        String signature = addSignedPurchase(bundle);
        // Inserting "acknowledged":true before the closing brace marks t3 as already acknowledged,
        // so only t2 is acknowledged below.
        addSignedPurchase(purchaseJson("t3", 1, "vip").replace("}", ",\"acknowledged\":true}"));
        initWithTestKey();
        List<String> jni = GameHost.calls();
        assertEquals(asList("jniIsConsumableProduct(no_ads)", "jniIsConsumableProduct(vip)",
                "jniPurchaseCompletedMutiProducts([no_ads, starter], " + receipt(bundle, signature) + ", 1, true)"), jni.subList(0, 3));
        // Only the prefix is checked because t3's signature was not kept for building its receipt.
        assertTrue(jni.get(3).startsWith("jniPurchaseCompletedQuantity(vip, "));
        // restored again when the player returns to the game: still owned, never consumed
        controller.pause().resume();
        idle();
        // Dropping init's first three calls shows a single acknowledge of t2, then the resume's
        // queries, with no second acknowledge and no consume.
        assertEquals(asList("acknowledge(t2)", "queryPurchases(inapp)", "queryPurchases(subs)"),
                BillingClient.calls().subList(3, BillingClient.calls().size()));
    }

    @Test
    public void purchasesFailingTheSignatureCheckAreNeverDelivered() throws Exception {
        // The game's settings have no key: an owned product bought while the restore runs takes the not-found path.
        addSignedPurchase(purchaseJson("t4", 1, "no_ads"));
        // Started without the test key, and without waiting for the restore before purchasing.
        IAPManager.staticInit();
        IAPManager.staticPurchaseProduct("no_ads", false);
        idle();
        // The owned product fails with code 7 and the verification alert, not with code 9.
        assertEquals(asList("jniPurchaseFailed(no_ads, 7)"), GameHost.calls());
        assertEquals(asList("Purchase Failed: The purchase could not be verified."), shownAlerts());

        // With a key, a purchase signed by another key is rejected too.
        startGame();
        String json = purchaseJson("t5", 1, "gems_100");
        // Signed by a freshly generated key pair, so the signature does not match the test key.
        BillingClient.addPurchase(json, sign(json, newKeyPair().getPrivate()));
        initWithTestKey();
        // Nothing is delivered and nothing is consumed: after the two queries, the rejected
        // purchase leaves no trace.
        assertEquals(asList(), GameHost.calls());
        assertEquals(asList("startConnection", "queryPurchases(inapp)", "queryPurchases(subs)"), BillingClient.calls());
    }
}
