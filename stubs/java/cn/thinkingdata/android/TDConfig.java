// Stand-in for the ThinkingData analytics SDK's settings (cn.thinkingdata.android.TDConfig): the app's
// context, the project's app id and the server URL that events would be sent to.
package cn.thinkingdata.android;

import android.content.Context;

public final class TDConfig {
    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }
}
