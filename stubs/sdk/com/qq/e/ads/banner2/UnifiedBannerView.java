// Stand-in for the GDT ad SDK, which is not rebuilt here. Every load fills with a plain coloured
// banner, answered on the main thread after a short network delay; only a test that sets errorCode
// gets onNoAD instead. A destroyed banner answers no more.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    public static int errorCode = 0;

    private final UnifiedBannerADListener listener;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    // A placeholder banner has nothing new to rotate to, so the interval is not used.
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        final int error = errorCode;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (error != 0) {
                    listener.onNoAD(new AdError(error));
                    return;
                }
                setMinimumHeight(100);
                setBackgroundColor(Color.rgb(33, 150, 243));
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 100);
    }

    public void destroy() {
        destroyed = true;
    }
}
