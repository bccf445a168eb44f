/*
 * Loads one banner ad at a time from the platform QTAds picks, places it in a full-size
 * RelativeLayout on the root view anchored to the bottom or the top, and retries after failures.
 * load waits on a background thread until QTAds reports ready, then removes any current banner,
 * starts a timeout thread and asks either the GDT or the TouTiao SDK for an ad. The SDK callbacks
 * feed loadSuccess or loadFailed, and a failure schedules one delayed reload. isLoading,
 * isLoadOverTime and loadCount are shared by these callbacks and by the helper threads, which post
 * their follow-up work to the UI thread with runOnUiThread.
 */
package com.qt.ad;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QTAdsBanner {

    /**
     * Background thread that polls QTAds.isReady once a second; it is non-null while running, so
     * repeated load calls before readiness start only one waiter.
     */
    private Thread waitReadyThread = null;
    /**
     * Delay thread that reloads after a failure; it is non-null while pending, so several failures
     * within waitDelayTime schedule a single retry.
     */
    private Thread waitFailedThread = null;
    /**
     * True from the start of a load until its first success, failure or timeout; loadSuccess and
     * loadFailed update the platform list only while it is set, so only the first outcome of each
     * load is recorded.
     */
    private boolean isLoadOverTime = false;

    /**
     * True while a banner is wanted: load sets it and remove clears it. The timeout check, the
     * failure retry and TouTiao render success all read it.
     */
    private boolean isLoading = false;

    /**
     * Counts the loads, so that a timeout acts only on the load that started it.
     */
    private int loadCount = 0;

    /**
     * Container added to the root view that holds the current banner; null when none is attached.
     */
    private RelativeLayout bannerRelativeLayout = null;

    /**
     * Kept so remove can destroy it and getHeight can measure it.
     */
    private UnifiedBannerView gdtBannerView = null;

    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * Rendered TouTiao view, kept only for getHeight.
     */
    private View toutiaoAdView = null;

    /**
     *
     * 加载成功
     * @param adPlatform 广告商
     */
    private void loadSuccess(final QTAds.AdPlatform adPlatform, Callback callback){
        // Only the first outcome of a load counts: the flag is cleared here, so the platform is
        // added to bannerShowed and receivedAd is called once, and later receive reports in the
        // same load do nothing.
        if (isLoadOverTime){
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
            if (callback != null) {
                callback.receivedAd();
            }
        }
    }

    /**
     *
     * 加载失败
     * @param adPlatform 广告商
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform, final boolean anchorAtBottom, final int offsetY, final Callback callback){
        // As on success, the platform is recorded only if this is the load's first outcome; the
        // retry below is scheduled either way.
        if (isLoadOverTime){
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
        }
        // The retry waits waitDelayTime seconds, then on the UI thread calls load with the same
        // placement and callback, unless remove has cleared isLoading in the meantime.
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before posting the reload, so a failure of that reload can schedule
                    // the next retry.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {
                                load(anchorAtBottom, offsetY, callback);
                            }
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Told when the first ad of a load arrives; it is not called on failure or timeout.
     */
    public interface Callback {
        public void receivedAd();
    }

    /**
     *
     * 加载横幅
     * @param anchorAtBottom 为 true 表示贴底显示，否则贴顶显示
     */
    public void load(final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        // Until QTAds is ready, load only starts one waiter and returns; the waiter reloads on the
        // UI thread with the arguments of the call that started it, and calls made during the wait
        // are dropped with their arguments.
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
                                load(anchorAtBottom,offsetY, callback);
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
            return;
        }
        // NO means no banner this time; the return comes before remove, so a banner already shown
        // stays.
        final QTAds.AdPlatform adPlatform = QTAds.getInstance().getBannerAdPlatform();
        Log.d("QTAD", adPlatform.toString());
        if (adPlatform == QTAds.AdPlatform.NO) {
            return;
        }
        // Removes the previous banner and SDK objects, which also clears isLoading; it is set
        // again just after so this load's callbacks are accepted.
        remove();
        isLoading = true;
        isLoadOverTime = true;
        // Each load takes a new number that its timer captures, so a timer from an earlier load,
        // for example count 3 when loadCount is now 4, does nothing.
        final int count = ++loadCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(QTAds.getInstance().loadOverTime * 1000);
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Acts only if this load has had no outcome, the banner is still
                            // wanted and no newer load has started. It removes the partial banner
                            // and then sets isLoading again, because remove clears it and the
                            // retry in loadFailed reloads only while it is true.
                            if (isLoadOverTime && isLoading && count == loadCount) {
                                Log.d("QTAD", "Banner Load Over Time!");
                                remove();
                                isLoading = true;
                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        View bannerView = null;
        // The GDT view starts loading and is attached at the end of load right away; its listener
        // reports the result later.
        if (adPlatform == QTAds.AdPlatform.GDT) {
            gdtBannerView = new UnifiedBannerView(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtBannerId, new UnifiedBannerADListener() {
                @Override
                public void onADReceive() {
                    Log.d("QTAD", "GDT Banner Receive");
                    loadSuccess(adPlatform, callback);
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }

                @Override
                public void onNoAD(AdError error) {
                    Log.d("QTAD", "GDT Banner Failed，ErrorCode=" + error.getErrorCode());
                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                }

            });
            // The argument is the refresh interval in seconds.
            gdtBannerView.setRefresh(30); //自动刷新
            gdtBannerView.loadAD();
            bannerView = gdtBannerView;
        } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
            // The TouTiao path leaves bannerView null; its view is attached only in
            // onRenderSuccess after the ad loads and renders.
            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(QTAds.getInstance().toutiaoBannerId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(640,0) //期望模板广告view的size
                    .build();
            toutiaoAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d("QTAD", "TouTiao Banner Failed，ErrorCode=" + code);
                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                }
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty list counts as a failure.
                    if (ads == null || ads.size() == 0){
                        Log.d("QTAD", "TouTiao Banner No Ad Fill");
                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                        return;
                    }
                    // Only the first ad is used, matching setAdCount(1).
                    toutiaoNativeExpressAd = ads.get(0);
                    toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() { //设置广告事件监听
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.d("QTAD", "TouTiao Banner Render Failed");
                            loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // A banner removed while it loaded or rendered is not shown.
                            if (!isLoading) {
                                return;
                            }
                            Log.d("QTAD", "TouTiao Banner Render Success");
                            toutiaoAdView = view;
                            loadSuccess(adPlatform, callback);
                            addToShow(view, anchorAtBottom, offsetY);

                        }
                    });
                    toutiaoNativeExpressAd.render(); //调用render方法进行广告渲染
                }
            });
        }

        // Only the GDT path reaches here with a view.
        if (bannerView != null) {
            addToShow(bannerView, anchorAtBottom, offsetY);
        }


    }

    /**
     *
     * 添加到显示
     * @param anchorAtBottom 为 true 表示贴底显示，否则贴顶显示
     */
    private void addToShow(View bannerView, final boolean anchorAtBottom, final int offsetY){
        //添加父窗口
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
        // A new full-size layout is made for each banner and aligned to the chosen edge; offsetY
        // becomes padding on that side, so 50 lifts a bottom banner 50 pixels above the edge.
        if (anchorAtBottom){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(params);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0,0,0,offsetY);
        }else{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(params);
            bannerRelativeLayout.setPadding(0,offsetY,0,0);
        }
        // The container is removed from the root view again in remove.
        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(bannerView);
    }

    /**
     *
     * 移除
     */
    public void remove(){
        // The pending failure retry and the timeout check read isLoading, so clearing it first
        // keeps them from reloading.
        isLoading = false;
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        if (toutiaoAdView != null) {
            toutiaoAdView = null;
        }
        if (toutiaoNativeExpressAd != null) {
            toutiaoNativeExpressAd.destroy();
            toutiaoNativeExpressAd = null;
        }
        // The loader is only dropped; there is no destroy call for it here.
        if (toutiaoAdNative != null) {
            toutiaoAdNative = null;
        }
    }

    /**
     *
     * 设置显示
     * @param isVisibility true 表示显示
     */
    public void setVisibility(final boolean isVisibility){
        // INVISIBLE hides the banner but keeps its layout space; nothing happens when no container
        // exists.
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the GDT view's height if one exists, else the rendered TouTiao view's, else 0; a
     * view not yet laid out reports 0.
     */
    public int getHeight(){
        if (gdtBannerView != null) {
            return gdtBannerView.getHeight();
        }
        if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        }
        return 0;
    }


}
