// Stand-in for the TouTiao ad SDK, which is not rebuilt here. A shown video reports show, video
// complete, reward verified with the slot's reward, then close, on the main thread. Only a test
// that sets videoError gets a play error, and one that sets skip gets a skip with no reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    public static boolean videoError = false;
    public static boolean skip = false;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener = null;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final boolean error = videoError;
        final boolean skipped = skip;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                if (error) {
                    listener.onVideoError();
                    return;
                }
                if (skipped) {
                    listener.onSkippedVideo();
                } else {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
                }
                listener.onAdClose();
            }
        }, 100);
    }
}
