/*
 * Runs the in-app purchase jobs in the order the game reaches them: setup and restore, price
 * updates, purchases that fail or wait, system-alert flags, and the player's return to the
 * activity. After each step, print shows three things: the `jni*` callbacks, the dialog lines
 * collected by showDialogs, and only the billing calls that are new since the previous print. Two
 * static fields carry that state between steps, so print must follow every step for the output to
 * stay split by heading.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;

import IAP.IAPManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The in-app purchase jobs, as the game reaches them. The billing stand-in holds no purchase (only a test may
 * put one in), so every billing flow here ends unpaid.
 */
class IapPart {
    /**
     * Dialog lines noted by showDialogs; print empties this list.
     */
    private static final List<String> dialogs = new ArrayList<>();
    /**
     * The number of BillingClient calls already printed. With 3 printed and 5 recorded, print
     * shows entries 3 and 4. subList throws if the recorded list ever becomes shorter than this
     * count.
     */
    private static int billingPrinted = 0;

    static void run(AppActivity activity) {
        // Products are registered before init and the price queries; coins_500 is never added,
        // which is why it is reported as not on sale.
        BillingClient.addProduct("gems_100", "$0.99");
        BillingClient.addProduct("no_ads", "$2.99");

        IAPManager.staticInit();
        GameExample.pass(100);
        print("IAP: init connects billing and restores owned purchases (none)");

        IAPManager.staticUpdateAllPrices(new String[] {"gems_100", "no_ads", "coins_500"});
        // An empty id array is sent right after the first call, and both results land under the
        // same heading.
        IAPManager.staticUpdateAllPrices(new String[0]);
        GameExample.pass(100);
        print("IAP: update the prices of [gems_100, no_ads, coins_500], then of no ids");

        IAPManager.staticPurchaseProduct("gems_100", true);
        // Dialogs are read before time passes here; in the loop below they are read after the
        // pass.
        showDialogs();
        GameExample.pass(100);
        print("IAP: buy gems_100 (the player cancels the billing flow)");
        // A pause and resume with no purchase query between them, as the heading states.
        returnToTheGame(activity);
        print("IAP: the player is back from the billing flow (no purchase query this time)");

        // The empty string checks how a purchase with no id is handled.
        for (String productId : new String[] {"coins_500", ""}) {
            IAPManager.staticPurchaseProduct(productId, true);
            GameExample.pass(100);
            showDialogs();
            print("IAP: buy " + (productId.isEmpty() ? "with an empty id" : productId + " (not on sale)"));
        }

        // Per the heading, the next billing flow ends with the player choosing to pay later.
        BillingClient.setNextFlowPending();
        IAPManager.staticPurchaseProduct("no_ads", false);
        GameExample.pass(100);
        print("IAP: buy no_ads (the player chooses to pay later)");

        // Flags 0, 1 and 2 in turn; flag 0 gets an empty success text.
        for (int flag = 0; flag <= 2; flag++) {
            IAPManager.staticSetSystemAlert(flag);
            IAPManager.staticShowAlertPurchaseSuccess(flag == 0 ? "" : "100 Gems");
            IAPManager.staticPurchaseProduct("coins_500", true);
            GameExample.pass(100);
            showDialogs();
            print("IAP: system alerts " + flag + ": the success alert, then a failed purchase");
        }
        // Resets the flag so the later parts do not inherit flag 2.
        IAPManager.staticSetSystemAlert(0);

        returnToTheGame(activity);
        print("IAP: the player returns to the game (purchases are queried again)");
    }

    private static void returnToTheGame(AppActivity activity) {
        // Going through Instrumentation runs the activity's pause and resume callbacks as the
        // framework would.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        GameExample.pass(100);
    }

    /** Prints the callbacks, the dialogs shown and what the billing stand-in did since the last call. */
    private static void print(String heading) {
        GameExample.printCallbacks(heading);
        for (String dialog : dialogs) {
            System.out.println("   " + dialog);
        }
        dialogs.clear();
        List<String> calls = BillingClient.calls();
        System.out.println("   billing: " + calls.subList(billingPrinted, calls.size()));
        // The next print starts where this one stopped.
        billingPrinted = calls.size();
    }

    /** Notes the dialogs on screen; a player reads each alert and taps its button. */
    private static void showDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are noted, so a dialog dismissed earlier is not reported
            // again.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                dialogs.add("waiting dialog: " + shadowOf((ProgressDialog) dialog).getMessage());
            } else if (dialog instanceof AlertDialog && dialog.isShowing()) {
                AlertDialog alert = (AlertDialog) dialog;
                dialogs.add("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                        + " [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
                // Tapping the positive button dismisses the alert, as a player would.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Clears Robolectric's list of shown dialogs so the next call sees only new ones.
        ShadowDialog.reset();
    }
}
