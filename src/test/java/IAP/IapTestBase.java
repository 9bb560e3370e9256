/*
 * Gives the IAP tests a fresh game per test, plus helpers that build signed purchases and read
 * shown dialogs. startGame clears GameHost, BillingClient's store and the IAPManager singleton,
 * then starts AppActivity. initWithTestKey puts the test's public key into the billing manager
 * after staticInit but before the main looper runs, so signatures made with KEYS' private key
 * verify. purchaseJson, sign, addSignedPurchase and receipt build the purchase data a test feeds
 * to the store or compares against.
 */
package IAP;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import host.GameHost;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A fresh game for each test: a new AppActivity and IAPManager, an empty store, nothing recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class IapTestBase {
    /** The test's own key pair; the game's settings have no billing key. */
    static final KeyPair KEYS = newKeyPair();

    /**
     * The started activity's controller, for tests that need the activity.
     */
    ActivityController<AppActivity> controller;

    @Before
    public void startGame() throws Exception {
        GameHost.reset();
        BillingClient.reset();
        // Cleared so that no IAPManager from an earlier test is reused.
        Field instance = IAPManager.class.getDeclaredField("__sharedIAPManagerInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** staticInit, with the test's public key given to the billing manager before it connects. */
    static void initWithTestKey() throws Exception {
        IAPManager.staticInit();
        Field manager = IAPManager.class.getDeclaredField("m_billingManager");
        manager.setAccessible(true);
        Field key = BillingManager.class.getDeclaredField("publicKey");
        key.setAccessible(true);
        // The key is given as Base64 of the public key's X.509 encoding, the form getEncoded
        // returns for RSA.
        key.set(manager.get(IAPManager.sharedInstance()), Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
        // Idling only now runs the connection with the key already in place.
        idle();
    }

    static String purchaseJson(String token, int quantity, String... productIds) throws Exception {
        // The token also forms the order id, so token t1 gives order GPA.t1.
        return new JSONObject().put("orderId", "GPA." + token).put("purchaseToken", token)
                .put("productIds", new JSONArray(Arrays.asList(productIds)))
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("quantity", quantity).toString();
    }

    static String sign(String json, PrivateKey key) throws Exception {
        // Signs the JSON's bytes in the platform charset with SHA1withRSA and returns the
        // signature as Base64.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** Puts an owned purchase in the store, signed with the test's key; answers its signature. */
    static String addSignedPurchase(String json) throws Exception {
        String signature = sign(json, KEYS.getPrivate());
        BillingClient.addPurchase(json, signature);
        return signature;
    }

    static String receipt(String json, String signature) throws Exception {
        // Wraps the purchase JSON and its signature under the keys data and signature.
        return new JSONObject().put("data", json).put("signature", signature).toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles and messages of the alerts shown since the last call (waiting dialogs left out). */
    static List<String> shownAlerts() {
        List<String> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly to leave waiting
            // dialogs out.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alerts.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        // Resetting the shown dialogs makes the next call report only newer alerts.
        ShadowDialog.reset();
        return alerts;
    }

    static ProgressDialog waitingDialog() {
        // The latest dialog must be a ProgressDialog, or the cast fails.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit RSA pair, made once when KEYS is initialised.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the key pair can be created in a field
            // initializer.
            throw new IllegalStateException(e);
        }
    }
}
