/*
 * Keeps one interstitial ad preloaded from the platform QTAds picks and shows it on request, with
 * a minimum gap between shows. load waits for QTAds readiness and skips when an ad is ready or a
 * load is in flight; otherwise it asks the GDT or TouTiao SDK and starts a timeout thread. The SDK
 * callbacks set the received flags and go through loadSuccess or loadFailed, and a failure
 * schedules one delayed retry. show displays a loaded ad, or else loads with isAutoShow set so an
 * ad arriving within interstitialAutoShowTime seconds is shown. Closing an ad records the time and
 * platform and starts the next load.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QTAdsInterstitial {

    /**
     * Background thread that polls QTAds.isReady once a second; while it is non-null, further
     * not-ready loads start no other waiter.
     */
    private Thread waitReadyThread = null;
    /**
     * Delay thread for the retry after a failure; while it is non-null, further failures schedule
     * no other retry.
     */
    private Thread waitFailedThread = null;
    /**
     * True while a load is in flight: load returns early while it is set, and loadSuccess and
     * loadFailed act on the first outcome only.
     */
    private boolean isLoadOverTime = false;

    /**
     * Counts the loads, so that a timeout acts only on the load that started it.
     */
    private int loadCount = 0;

    /**
     * Set by show when no ad is loaded; the next successful load from the current platform shows
     * the ad, and a thread clears the flag after interstitialAutoShowTime seconds.
     */
    private boolean isAutoShow = false;

    /**
     * elapsedRealtime of the last close; 0 means nothing has been shown yet, so show is not
     * throttled.
     */
    private long interstitialLatestShowTime = 0;

    private QTAds.AdPlatform currentAdPlatform = QTAds.AdPlatform.NO; //记录当前的

    private UnifiedInterstitialAD gdtInterstitialAD = null;
    /**
     * Set on receive and cleared on failure and on close; the GDT ad object itself is reused
     * across loads.
     */
    private boolean gdtInterstitialADReceived = false;

    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * Set only after the TouTiao ad renders, not when it is received.
     */
    private boolean toutiaoADReceived = false;

    /**
     *
     * 加载成功
     * @param adPlatform 广告商
     */
    private void loadSuccess(final QTAds.AdPlatform adPlatform){
        // On the first outcome of a load, a pending auto-show request is used up, and show runs
        // only if the ad came from the platform chosen last.
        if (isLoadOverTime){
            isLoadOverTime = false;
            if (isAutoShow) {
                isAutoShow = false;
                if (currentAdPlatform == adPlatform) {
                    show();
                }
            }
        }
    }

    /**
     *
     * 加载失败
     * @param adPlatform 广告商
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform){
        // On the first outcome the platform goes into interstitialShowed, the same list closed ads
        // are added to.
        if (isLoadOverTime){
            isLoadOverTime = false;
            QTAds.getInstance().interstitialShowed.add(adPlatform);
        }
        // After waitDelayTime seconds load runs again on the UI thread, where its loaded and
        // in-flight checks can still skip it.
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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
     *
     * 插屏关闭
     * @param adPlatform 广告商
     */
    private void showed(final QTAds.AdPlatform adPlatform){
        // Runs when an ad is closed: records the time for the show gap, adds the platform to
        // interstitialShowed and preloads the next ad. The callers clear their received flag first
        // so haveLoaded is false and load goes ahead.
        interstitialLatestShowTime = SystemClock.elapsedRealtime();
        QTAds.getInstance().interstitialShowed.add(adPlatform);
        load();
    }

    /**
     *
     * 是否已加载
     *
     * @return 是否已加载
     */
    private boolean haveLoaded(){
        // A GDT ad counts once received; a TouTiao ad counts only when both the loader and the ad
        // exist and it has rendered.
        if ((gdtInterstitialAD != null && gdtInterstitialADReceived) || (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived)){
            return true;
        }
        return false;
    }

    private QTAdsInterstitial(){

    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * only once.
     */
    public static QTAdsInterstitial getInstance(){
        return QTAdsInterstitialHolder.instance;
    }

    public void load(){
        // Same wait as the banner: one waiter thread polls readiness each second and then calls
        // load on the UI thread.
        if (!QTAds.getInstance().isReady) {
            if (waitReadyThread == null) {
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
            return;
        }

        // An unshown ad is kept, so repeated calls do not replace it.
        if (haveLoaded()){
            return;
        }
        if (isLoadOverTime) {
            return;
        }

        final QTAds.AdPlatform adPlatform = QTAds.getInstance().getInterstitialAdPlatform();
        Log.d("QTAD", adPlatform.toString());
        if (adPlatform == QTAds.AdPlatform.NO) {
            return;
        }
        // Recorded so loadSuccess auto-shows only an ad from the platform chosen last.
        currentAdPlatform = adPlatform;

        isLoadOverTime = true;
        // The timer captures this number, so a timer left from an earlier load, for example 2 when
        // loadCount is now 3, does nothing.
        final int count = ++loadCount;

        // After loadOverTime seconds an unfinished load is treated as a failure, which clears the
        // flag and schedules a retry. The flag and the load are checked here, and the flag again
        // inside loadFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(QTAds.getInstance().loadOverTime * 1000);
                    if (isLoadOverTime && count == loadCount) {
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("QTAD", "Interstitial Load Over Time!");
                                loadFailed(adPlatform);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        if (adPlatform == QTAds.AdPlatform.GDT) {
            // The GDT ad object and its listener are made once and reused; later loads only call
            // loadAD while no ad is waiting.
            if (gdtInterstitialAD == null) {
                gdtInterstitialAD = new UnifiedInterstitialAD(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtInterstitialId, new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        Log.d("QTAD", "GDT Interstitial Receive");
                        gdtInterstitialADReceived = true;
                        loadSuccess(adPlatform);
                    }

                    @Override
                    public void onVideoCached() {

                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Log.d("QTAD", "GDT Interstitial Failed，ErrorCode=" + error.getErrorCode());
                        gdtInterstitialADReceived = false;
                        loadFailed(adPlatform);
                    }

                    @Override
                    public void onADOpened() {

                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADClosed() {
                        Log.d("QTAD", "GDT Interstitial Closed");
                        gdtInterstitialADReceived = false;
                        showed(adPlatform);
                    }

                });
            }
            if (!gdtInterstitialADReceived) {
                gdtInterstitialAD.loadAD();
            }
        } else if (adPlatform == QTAds.AdPlatform.TouTiao) {

            if (toutiaoADReceived){
                return;
            }
            // A new TouTiao loader is created for each load, replacing the previous one.
            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(QTAds.getInstance().toutiaoInterstitialId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(450,0) //期望模板广告view的size
                    .build();
            toutiaoAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d("QTAD", "TouTiao Interstitial Failed，ErrorCode=" + code);
                    toutiaoADReceived = false;
                    loadFailed(adPlatform);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty list counts as a failure.
                    if (ads == null || ads.size() == 0) {
                        Log.d("QTAD", "TouTiao Interstitial No Ad Fill");
                        toutiaoADReceived = false;
                        loadFailed(adPlatform);
                        return;
                    }
                    // Only the first ad is used, matching setAdCount(1).
                    toutiaoNativeExpressAd = ads.get(0);
                    toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdDismiss() {
                            Log.d("QTAD", "TouTiao Interstitial Closed");
                            // Cleared before showed, so its load call fetches a new ad instead of
                            // returning early.
                            toutiaoADReceived = false;
                            showed(adPlatform);
                        }

                        @Override
                        public void onAdClicked(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.d("QTAD", "TouTiao Banner Render Failed");
                            toutiaoADReceived = false;
                            loadFailed(adPlatform);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d("QTAD", "TouTiao Banner Render Success");
                            toutiaoADReceived = true;
                            loadSuccess(adPlatform);
                        }
                    });
                    toutiaoNativeExpressAd.render();
                }
            });
        }


    }




    public void show(){

        // With interstitialWaitTime 60, a call 45 s after the last close does nothing and one at
        // 61 s goes ahead; a zero time means nothing has been shown yet.
        if ((SystemClock.elapsedRealtime() - interstitialLatestShowTime) > QTAds.getInstance().interstitialWaitTime * 1000 || interstitialLatestShowTime == 0) {
            if (haveLoaded()) {
                // GDT is checked first, so if both platforms had an ad ready, the GDT one is
                // shown.
                if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
                    gdtInterstitialAD.show();
                } else if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
                      toutiaoNativeExpressAd.showInteractionExpressAd(QTAds.getInstance().activity);
                }
            } else {

                // The flag is set before load, so a success within the window shows the ad even
                // when load returns early because a load is already in flight.
                isAutoShow = true;
                load();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(QTAds.getInstance().interstitialAutoShowTime * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only the request is dropped; an ad that arrives later stays loaded for
                        // the next show call.
                        if (isAutoShow) {
                            isAutoShow = false;
                            Log.d("QTAD", "Auto Show Over Time!");
                        }
                    }
                }).start();
            }
        }
    }

    private static class QTAdsInterstitialHolder{
        private static QTAdsInterstitial instance = new QTAdsInterstitial();
    }
}
