// Stand-in for the GDT ad SDK, which is not rebuilt here. Every load fills with a video that
// expires 30 minutes later on the SystemClock.elapsedRealtime() clock, answered on the main thread
// after a short network delay. A shown video reports show, exposure, reward, video complete, then
// close. Only a test that sets errorCode gets onError, and one that sets skip gets no reward.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    public static int errorCode = 0;
    public static boolean skip = false;

    private final RewardVideoADListener listener;
    private boolean shown = false;
    private long expireTimestamp = 0;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final int error = errorCode;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onError(new AdError(error));
                    return;
                }
                expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
                listener.onADLoad();
                listener.onVideoCached();
            }
        }, 100);
    }

    public void showAD() {
        shown = true;
        final boolean skipped = skip;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                if (!skipped) {
                    listener.onReward();
                    listener.onVideoComplete();
                }
                listener.onADClose();
            }
        }, 100);
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
