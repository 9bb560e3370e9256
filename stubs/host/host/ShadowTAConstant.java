// Host stand-in (see GameHost): the game's side of Analysis.ThinkingAnalytics.TAConstant's natives.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "Analysis.ThinkingAnalytics.TAConstant")
public class ShadowTAConstant {
    @Implementation
    protected static String jniGetChannel() {
        GameHost.record("jniGetChannel");
        return GameHost.channel();
    }
}
