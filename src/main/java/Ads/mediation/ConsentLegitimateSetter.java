package ads.mediation;

import com.mbridge.msdk.out.MBridgeSDKFactory;

import org.cocos2dx.cpp.AppActivity;

/**
 * Applies the player's consent choice to mbridge.
 *
 * <p>consent values:
 * {@code 1} = accepted, {@code 2} = refused, anything else = no-op.
 */
public abstract class ConsentLegitimateSetter {
    /**
     * Accepted maps to mbridge status 1 and refused maps to 0. Any other value makes no call.
     */
    public static void applyConsent(int consent) {
        if (consent == 1) {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(AppActivity.sharedInstance(), 1);
        }
        else if (consent == 2) {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(AppActivity.sharedInstance(), 0);
        }
    }
}
