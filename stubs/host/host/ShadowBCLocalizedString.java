// Host stand-in (see GameHost): the engine's localized-string lookup behind Bigcool2D.Localization.BCLocalizedString.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "Bigcool2D.Localization.BCLocalizedString")
public class ShadowBCLocalizedString {
    @Implementation
    protected static String jniGetLocalizedString(String key, String file) {
        return GameHost.localizedString(key, file);
    }
}
