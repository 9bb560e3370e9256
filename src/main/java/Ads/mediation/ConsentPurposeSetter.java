package ads.mediation;

import com.unity3d.ads.metadata.MetaData;

import org.cocos2dx.cpp.AppActivity;

/**
 * Applies the player's GDPR consent choice to Unity Ads' metadata.
 *
 * <p>consent values:
 * {@code 1} = accepted, {@code 2} = refused, anything else = no-op.
 */
public abstract class ConsentPurposeSetter {
    /**
     * Each accepted or refused choice commits a new MetaData with gdpr.consent set to true or
     * false. Other values commit nothing.
     */
    public static void applyConsent(int consent) {
        if (consent == 1) {
            MetaData gdpr = new MetaData(AppActivity.sharedInstance());
            gdpr.set("gdpr.consent", true);
            gdpr.commit();
        }
        else if (consent == 2) {
            MetaData gdpr = new MetaData(AppActivity.sharedInstance());
            gdpr.set("gdpr.consent", false);
            gdpr.commit();
        }
    }
}
