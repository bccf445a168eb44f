/*
 * Shows one banner ad at a time over the activity's root view, loading it from the platform QTAds
 * picks and retrying after failures. load() removes the previous banner, starts a timeout thread
 * and sends the platform request. The SDK listeners and the timeout all lead into loadSuccess() or
 * loadFailed(), and isLoadOverTime lets only the first of them record the platform in
 * QTAds.nativeShowed. loadFailed() schedules a delayed load() that runs only while isLoading is
 * set, so remove() ends the retry chain. Background threads only sleep and then post their work to
 * the UI thread through the activity.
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
import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

public class QTAdsNative {

    /**
     * Called at most once per load, and only when the first result of that load is a success.
     */
    public interface Callback {
        public void receivedAd();
    }

    /**
     * Non-null while a thread polls for QTAds.isReady, so a call to load() during the wait starts
     * no second poller and does nothing.
     */
    private Thread waitReadyThread = null;
    /**
     * Non-null while a retry is pending, so further failures during the wait schedule no second
     * retry.
     */
    private Thread waitFailedThread = null;

    /**
     * True from the start of a load until its first result, whether success, failure or timeout;
     * only that first result records the platform or calls back.
     */
    private boolean isLoadOverTime = false;
    /**
     * True while a banner is wanted: load() sets it and remove() clears it. Retries, the timeout
     * and the TouTiao render callback all check it, so nothing reappears after remove().
     */
    private boolean isLoading = false;

    /**
     * Counts the loads, so that a timeout acts only on the load that started it.
     */
    private int loadCount = 0;

    /**
     * Container that addToShow() adds to the root view; null when nothing is attached.
     */
    private RelativeLayout bannerRelativeLayout = null;

    private UnifiedBannerView gdtBannerView = null;

    private TTAdNative toutiaoAdNative = null;

    private TTNativeExpressAd toutiaoNativeExpressAd = null;

    private View toutiaoAdView = null;

    /**
     * A success that comes after the first result of the load finds isLoadOverTime false, so it
     * neither records the platform nor calls back.
     */
    private void loadSuccess(final AdPlatform adPlatform, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);
            if (callback != null)
                callback.receivedAd();
        }
    }

    /**
     * The platform is recorded only when this is the first result of the load, but every failure
     * may schedule a retry. A render failure after a success therefore still leads to a reload.
     * The retry sleeps waitDelayTime seconds (a value of 5 gives 5000 ms) and then calls load()
     * with the same arguments, which asks QTAds for a platform again.
     */
    private void loadFailed(final AdPlatform adPlatform, final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);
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
                    // Cleared before the reload is posted, so a failure of that new load can
                    // schedule the next retry.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // remove() during the wait clears isLoading, so the chain stops here.
                            if (isLoading)
                                load(anchorAtBottom, offsetY, callback);
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    public void load(final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        // Until QTAds is ready, the last branch polls and calls load() again; after that, each
        // call replaces any banner already shown.
        if (QTAds.getInstance().isReady) {
            final AdPlatform adPlatform = QTAds.getInstance().getNativeAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            if (adPlatform == AdPlatform.NO)
                return;
            // remove() clears isLoading, so it has to run before isLoading is set again; it also
            // destroys the previous banner and its SDK objects.
            remove();
            isLoading = true;
            isLoadOverTime = true;
            final int count = ++loadCount;
            // Treat the load as failed if no result arrives within the timeout
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // loadOverTime is in seconds; for example 8 sleeps 8000 ms.
                        Thread.sleep(1000*QTAds.getInstance().loadOverTime);
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Acts only if no result has arrived, isLoading is still set and no
                                // newer load has started.
                                if (isLoadOverTime && isLoading && count == loadCount) {
                                    Log.d("QTAD", "Native Load Over Time!");
                                    // remove() drops the stalled view and clears isLoading;
                                    // setting isLoading again lets the retry scheduled by
                                    // loadFailed() run.
                                    remove();
                                    isLoading = true;
                                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the timeout for this load.
                        e.printStackTrace();
                    }
                }
            }).start();
            View adsView = null;
            if (adPlatform == AdPlatform.GDT) {
                // The GDT view is attached as soon as it is created, before any ad arrives; its
                // listener only reports the result.
                gdtBannerView = new UnifiedBannerView(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtNativeId, new UnifiedBannerADListener() {

                    @Override
                    public void onADReceive() {
                        Log.d("QTAD", "GDT Native Receive");
                        loadSuccess(adPlatform, callback);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d("QTAD", "GDT Native Failed，ErrorCode=" + adError.getErrorCode());
                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                    }

                    @Override
                    public void onADExposure() {}

                    @Override
                    public void onADClosed() {}

                    @Override
                    public void onADClicked() {}

                    @Override
                    public void onADLeftApplication() {}

                    @Override
                    public void onADOpenOverlay() {}

                    @Override
                    public void onADCloseOverlay() {}
                });
                gdtBannerView.setRefresh(30);
                gdtBannerView.loadAD();
                adsView = gdtBannerView;
            } else if (adPlatform == AdPlatform.TouTiao) {
                // The TouTiao path attaches nothing until the express view has rendered;
                // onRenderSuccess then adds it.
                toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(QTAds.getInstance().toutiaoNativeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(600, 0)
                        .build();

                toutiaoAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        Log.d("QTAD", "TouTiao Native Failed，ErrorCode=" + code);
                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list counts as a failure.
                        if (ads == null || ads.size() == 0) {
                            Log.d("QTAD", "TouTiao Native No Ad Fill");
                            loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            return;
                        }
                        // Only the first ad is used, matching the count of one requested in the
                        // slot.
                        toutiaoNativeExpressAd = ads.get(0);
                        toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                            @Override
                            public void onAdClicked(View view, int type) {}

                            @Override
                            public void onAdShow(View view, int type) {}

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.d("QTAD", "TouTiao Native Render Failed");
                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                // A banner removed while it loaded or rendered is not shown.
                                if (!isLoading)
                                    return;
                                Log.d("QTAD", "TouTiao Native Render Success");
                                // Kept so that getHeight() can measure it.
                                toutiaoAdView = view;
                                loadSuccess(adPlatform, callback);
                                addToShow(view, anchorAtBottom, offsetY);
                            }
                        });
                        toutiaoNativeExpressAd.render();
                    }
                });
            }
            // adsView is non-null only on the GDT path.
            if (adsView != null)
                addToShow(adsView, anchorAtBottom, offsetY);
        } else if (waitReadyThread == null) {
            // Polls once a second. An interrupt ends the wait early, and load() then either goes
            // ahead or starts a new poller.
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
                    // Cleared before load() runs again, so that call can start a new poller if
                    // QTAds is still not ready.
                    waitReadyThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            load(anchorAtBottom, offsetY, callback);
                        }
                    });
                }
            });
            waitReadyThread.start();
        }
    }

    /**
     * The container covers the whole root, and gravity pins the ad to the chosen edge, offsetY
     * pixels in from it as padding. Each call makes a new container, so the previous one must be
     * removed first.
     */
    private void addToShow(View adsView, boolean anchorAtBottom, int offsetY) {
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
        if (anchorAtBottom) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(params);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0, 0, 0, offsetY);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(params);
            bannerRelativeLayout.setPadding(0, offsetY, 0, 0);
        }
        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        // The ad sits inside the new container, so remove() detaches both by removing the
        // container.
        bannerRelativeLayout.addView(adsView);
    }

    /**
     * Clearing isLoading first stops pending retries and timeouts and makes a late TouTiao render
     * skip showing. The GDT view and the TouTiao express ad are destroyed and all references
     * dropped; loadCount is left unchanged. With nothing loaded, this only clears isLoading.
     */
    public void remove() {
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
        if (toutiaoAdNative != null) {
            toutiaoAdNative = null;
        }
    }

    /**
     * INVISIBLE keeps the container in the layout and the ad loaded, and only hides it; with no
     * container attached this does nothing.
     */
    public void setVisibility(boolean isVisibility) {
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The GDT view is checked first. Returns 0 when no banner view exists, and a view not yet laid
     * out also reports 0.
     */
    public int getHeight() {
        if (gdtBannerView != null) {
            return gdtBannerView.getHeight();
        } else if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        }
        return 0;
    }
}
