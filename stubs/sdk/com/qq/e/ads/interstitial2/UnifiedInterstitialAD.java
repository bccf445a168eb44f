// Stand-in for the GDT ad SDK, which is not rebuilt here. Every load fills, answered on the main
// thread after a short network delay; only a test that sets errorCode gets onNoAD instead. A shown
// ad reports opened, exposure, then closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    public static int errorCode = 0;

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final int error = errorCode;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onNoAD(new AdError(error));
                    return;
                }
                listener.onADReceive();
                listener.onVideoCached();
            }
        }, 100);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
                listener.onADClosed();
            }
        }, 100);
    }
}
