// Host stand-in (see GameHost): the game's side of Ads.AdBanner's natives.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "Ads.AdBanner")
public class ShadowAdBanner {
    @Implementation
    protected static void jniAdBannerWillDisplay(float offset) {
        GameHost.record("jniAdBannerWillDisplay", offset);
    }

    @Implementation
    protected static void jniAdBannerWillDismiss() {
        GameHost.record("jniAdBannerWillDismiss");
    }
}
