/*
 * Loads and shows rewarded video ads from the platform QTAds picks, and preloads a new ad after
 * each one closes. load() starts a request and a timeout, and the SDK listeners call
 * loadSuccess(), loadFailed(), opened() and closed(), which notify every registered Callback.
 * callbackCode carries the outcome of a showing from show() through the SDK events to closed(). A
 * new request is refused while an ad is ready or a request still awaits its first result. Failures
 * and closings record the platform in QTAds.videoShowed, and failures retry after a delay.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.Vector;

public class QTAdsVideo {

    public enum Code {
        Success,
        Failed,
        Cancel
    }
    
    /**
     * onReady fires when the first result of a load is a success, onShow when an ad opens, and
     * onCompleted when an ad closes or fails to play.
     */
    public interface Callback {
        public void onCompleted(Code code);
        public void onReady();
        public void onShow();
    }

    private Thread waitReadyThread = null;
    private Thread waitFailedThread = null;

    /**
     * addCallback() skips a callback already present, so each callback is told once per event.
     */
    private Vector<Callback> callbackVector = new Vector<Callback>();
    /**
     * Outcome of the current showing, reported by closed(). show() resets it to Failed, opened()
     * sets Cancel, a reward sets Success, a TouTiao skip sets Cancel and a play error sets Failed;
     * the last one set before closing is reported. For example, opened, rewarded, then closed
     * reports Success.
     */
    private Code callbackCode = Code.Failed;

    /**
     * True from the start of a load until its first result; while it is set, load() starts no
     * other request, and only that first result notifies or records the platform.
     */
    private boolean isLoadOverTime = false;

    /**
     * Counts the loads, so that a timeout acts only on the load that started it.
     */
    private int loadCount = 0;

    private RewardVideoAD gdtRewardVideoAD = null;
    /**
     * The ad object stays non-null after use, so this flag is what marks it loaded: set in
     * onADLoad, cleared on error and on close.
     */
    private boolean gdtRewardVideoADLoaded = false;

    private TTAdNative toutiaoAdNative = null;
    private TTRewardVideoAd toutiaoRewardVideoAd = null;
    /**
     * Plays the same role for TouTiao: set when the ad arrives, cleared on error, close and play
     * error.
     */
    private boolean toutiaoADReceived = false;

    private QTAdsVideo() {}

    /**
     * Created once, on the first getInstance().
     */
    private static class QTAdsVideoHolder {
        private static QTAdsVideo instance = new QTAdsVideo();
    }

    public static QTAdsVideo getInstance() {
        return QTAdsVideoHolder.instance;
    }

    public void addCallback(Callback callback) {
        if (!callbackVector.contains(callback)) {
            callbackVector.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        if (callbackVector.contains(callback)) {
            callbackVector.remove(callback);
        }
    }

    /**
     * A success after the timeout has fired finds the flag cleared, so no onReady is sent, though
     * the ad is still kept and isReady() reports it.
     */
    private void loadSuccess() {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            for (Callback callback: callbackVector) {
                if (callback != null)
                    callback.onReady();
            }
        }
    }

    /**
     * The platform is recorded only for the first result of a load. Each failure may schedule one
     * pending retry, which calls load() after waitDelayTime seconds; that load() returns at once
     * if an ad became ready meanwhile.
     */
    private void loadFailed(final AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().videoShowed.add(adPlatform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000*QTAds.getInstance().waitDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before load() is posted, so later failures can schedule a retry
                    // again.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }
    
    /**
     * The caller clears the closed ad's ready flag first, so the preload here is not blocked by
     * isReady() unless the other platform still holds a ready ad.
     */
    private void closed(final AdPlatform adPlatform) {
        for (Callback callback: callbackVector) {
            if (callback != null)
                callback.onCompleted(callbackCode);
        }
        QTAds.getInstance().videoShowed.add(adPlatform);
        load();
    }

    /**
     * Opening moves the outcome to Cancel, so a close without reward reports Cancel rather than
     * Failed.
     */
    private void opened() {
        callbackCode = Code.Cancel;
        for (Callback callback: callbackVector) {
            if (callback != null)
                callback.onShow();
        }
    }

    public boolean isReady() {
        return (gdtIsReady() || toutiaoIsReady());
    }

    private boolean gdtIsReady() {
        // Ready only while loaded, not yet shown, and more than 1000 ms before the expiry time
        // compared with SystemClock.elapsedRealtime(); for an expiry of 600000 it is ready through
        // 598999.
        if (gdtRewardVideoAD != null && gdtRewardVideoADLoaded && !gdtRewardVideoAD.hasShown() && SystemClock.elapsedRealtime() < (gdtRewardVideoAD.getExpireTimestamp() - 1000)) {
            return true;
        }
        return false;
    }

    private boolean toutiaoIsReady() {
        return (toutiaoAdNative != null && toutiaoRewardVideoAd != null && toutiaoADReceived);
    }

    public void load() {
        if (QTAds.getInstance().isReady) {
            // A ready ad or a request still awaiting its first result stops a new request, so
            // repeated calls from show(), closed() and retries do not stack.
            if (isReady() || isLoadOverTime)
                return;
            final AdPlatform adPlatform = QTAds.getInstance().getVideoAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            if (adPlatform == AdPlatform.NO)
                return;
            // Set before the request is sent, so a result delivered during the SDK call still
            // counts as the first one.
            isLoadOverTime = true;
            final int count = ++loadCount;
            // Treat the load as failed if no result arrives within the timeout
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // loadOverTime is in seconds; for example 8 sleeps 8000 ms.
                        Thread.sleep(1000*QTAds.getInstance().loadOverTime);
                        // Skips the timeout if its load already succeeded or failed, or a newer
                        // load has started.
                        if (isLoadOverTime && count == loadCount)
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d("QTAD", "Video Load Over Time!");
                                    loadFailed(adPlatform);
                                }
                            });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            if (adPlatform == AdPlatform.GDT) {
                // Each GDT load replaces the previous RewardVideoAD object.
                gdtRewardVideoAD = new RewardVideoAD(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtVideoId, new RewardVideoADListener() {

                    @Override
                    public void onADLoad() {
                        Log.d("QTAD", "GDT Video Receive");
                        gdtRewardVideoADLoaded = true;
                        loadSuccess();
                    }

                    @Override
                    public void onError(AdError adError) {
                        Log.d("QTAD", "GDT Video Failed，ErrorCode=" + adError.getErrorCode());
                        gdtRewardVideoADLoaded = false;
                        loadFailed(adPlatform);
                    }

                    @Override
                    public void onADExpose() {}

                    @Override
                    public void onADClick() {}

                    @Override
                    public void onReward() {
                        Log.d("QTAD", "GDT Video Reward");
                        callbackCode = Code.Success;
                    }

                    @Override
                    public void onVideoComplete() {}

                    @Override
                    public void onADClose() {
                        Log.d("QTAD", "GDT Video Closed");
                        gdtRewardVideoADLoaded = false;
                        closed(adPlatform);
                    }

                    @Override
                    public void onADShow() {
                        Log.d("QTAD", "GDT Video Opened");
                        opened();
                    }

                    @Override
                    public void onVideoCached() {}
                });
                gdtRewardVideoAD.loadAD();
            } else if (adPlatform == AdPlatform.TouTiao) {
                toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(QTAds.getInstance().toutiaoVideoId)
                        .setSupportDeepLink(true)
                        .setRewardName("Reward")
                        .setRewardAmount(1)
                        .setUserID("")
                        .setOrientation(1)
                        .build();

                toutiaoAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        Log.d("QTAD", "TouTiao Video Failed，ErrorCode=" + code);
                        toutiaoADReceived = false;
                        loadFailed(adPlatform);
                    }

                    @Override
                    public void onRewardVideoCached() {}

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        Log.d("QTAD", "TouTiao Video Receive");
                        // The ad is stored and flagged before loadSuccess(), so onReady callbacks
                        // already see isReady() true.
                        toutiaoRewardVideoAd = ttRewardVideoAd;
                        toutiaoADReceived = true;
                        loadSuccess();
                        toutiaoRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            // Each loaded ad gets its own listener, so this flag covers only that
                            // ad.
                            private boolean isErrorReported = false;

                            @Override
                            public void onAdShow() {
                                Log.d("QTAD", "TouTiao Video Opened");
                                opened();
                            }

                            @Override
                            public void onAdVideoBarClick() {}

                            @Override
                            public void onAdClose() {
                                // A play error has already reported this ad.
                                if (isErrorReported)
                                    return;
                                Log.d("QTAD", "TouTiao Video Closed");
                                toutiaoADReceived = false;
                                closed(adPlatform);
                            }

                            @Override
                            public void onVideoComplete() {}

                            @Override
                            public void onVideoError() {
                                Log.d("QTAD", "TouTiao Video Play Error");
                                toutiaoADReceived = false;
                                isErrorReported = true;
                                // Forces Failed, replacing any outcome set by an earlier open or
                                // reward.
                                callbackCode = Code.Failed;
                                closed(adPlatform);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                Log.d("QTAD", "TouTiao Video Reward");
                                callbackCode = Code.Success;
                            }

                            @Override
                            public void onSkippedVideo() {
                                callbackCode = Code.Cancel;
                            }
                        });
                    }
                });
            }
        } else if (waitReadyThread == null) {
            // Polls once a second until QTAds is ready, then runs load() on the UI thread; an
            // interrupt ends the wait early.
            waitReadyThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        do {
                            Thread.sleep(1000);
                        } while (!QTAds.getInstance().isReady);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waitReadyThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            waitReadyThread.start();
        }
    }

    /**
     * The GDT ad is preferred when both are ready. The outcome is reset to Failed, so an ad that
     * closes without opening reports Failed. When no ad is ready, a load starts instead, and no
     * callback fires until onReady.
     */
    public void show() {
        if (isReady()) {
            callbackCode = Code.Failed;
            if (gdtIsReady())
                gdtRewardVideoAD.showAD();
            else if (toutiaoIsReady())
                toutiaoRewardVideoAd.showRewardVideoAd(QTAds.getInstance().activity);
        } else {
            load();
        }
    }

}
