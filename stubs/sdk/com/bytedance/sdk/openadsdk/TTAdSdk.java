// Stand-in for the TouTiao ad SDK, which is not rebuilt here: no ad network is reached, so starting
// it keeps nothing, and its ad manager is ready at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
