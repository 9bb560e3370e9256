/*
 * Checks the alerts IAPManager shows: the purchase-success alert with its localized title and
 * either a default or a given message, and how system-alert flags 0 to 3 choose which of the
 * success and failure alerts appear.
 */
package IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlertTest extends IapTestBase {
    @Test
    public void successAlertShowsTheLocalizedTextsOrTheGivenTitle() {
        // An empty title gives the default message.
        IAPManager.staticShowAlertPurchaseSuccess("");
        assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        IAPManager.staticShowAlertPurchaseSuccess("100 Gems");
        assertEquals(asList("Thank you!: Your purchase was successful.", "Thank you!: 100 Gems"), shownAlerts());
    }

    @Test
    public void systemAlertFlagChoosesWhichAlertsShow() throws Exception {
        initWithTestKey();
        String[][] expected = {
                {"Thank you!: 100 Gems", "Purchase Failed: This item is not available for purchase."},
                {"Thank you!: 100 Gems"},
                {"Purchase Failed: This item is not available for purchase."},
                {}};
        // Flag 0 shows both alerts, 1 only success, 2 only failure and 3 none; shownAlerts clears
        // the record after each pass.
        for (int flag = 0; flag < expected.length; flag++) {
            IAPManager.staticSetSystemAlert(flag);
            IAPManager.staticShowAlertPurchaseSuccess("100 Gems");
            // Buying an unknown product leads to the failure alert once idle runs the billing
            // callback.
            IAPManager.staticPurchaseProduct("unknown", true);
            idle();
            assertEquals("flag " + flag, asList(expected[flag]), shownAlerts());
        }
    }
}
