/*
 * Process-wide wrapper around one lazily made QTAdsBanner that throttles loads: a load is
 * forwarded only if none was forwarded in the last bannerSLoadWaitTime seconds, and remove resets
 * the throttle so the next load goes through.
 */
package com.qt.ad;

import android.os.SystemClock;

public class QTAdsBannerSingleton {
    private static class QTAdsBannerSingletonHolder {
        private static QTAdsBannerSingleton instance = new QTAdsBannerSingleton();
    }
    private QTAdsBannerSingleton(){

    }

    public static QTAdsBannerSingleton getInstance(){
        return QTAdsBannerSingletonHolder.instance;
    }



    /**
     * Made on the first load, so until then the other methods do nothing and getHeight returns 0.
     */
    private static QTAdsBanner banner = null;

    private long waitTime = 0;

    /**
     *
     * 加载横幅
     * @param anchorAtBottom 为 true 表示贴底显示，否则贴顶显示
     */
    public void load(final boolean anchorAtBottom, final int offsetY, final QTAdsBanner.Callback callback){
        if (banner == null){
            banner = new QTAdsBanner();
        }
        long nowTime = SystemClock.elapsedRealtime();
        // With bannerSLoadWaitTime 30, a load 20 s after the last forwarded one is dropped and one
        // at 31 s goes through; waitTime 0 means nothing has been forwarded since start or the
        // last remove.
        if ((nowTime - waitTime) > QTAds.getInstance().bannerSLoadWaitTime * 1000 || waitTime == 0) {
            waitTime = nowTime;
            banner.load(anchorAtBottom, offsetY, callback);
        }
    }

    /**
     *
     * 移除
     */
    public void remove(){
        waitTime = 0;
        if (banner != null) {
            banner.remove();
        }
    }

    /**
     *
     * 设置显示
     * @param isVisibility true 表示显示
     */
    public void setVisibility(final boolean isVisibility){
        if (banner != null) {
            banner.setVisibility(isVisibility);
        }
    }

    public int getHeight() {
        if (banner != null) {
            return banner.getHeight();
        }
        return 0;
    }
}
