/*
 * Holds one QTAdsNative behind a lazily created singleton and forwards calls to it. The banner
 * object is made on the first load(); before that, remove() and setVisibility() do nothing and
 * getHeight() returns 0.
 */
package com.qt.ad;

public class QTAdsNativeSingleton {

    private static QTAdsNative nativeAd = null;

    private QTAdsNativeSingleton() {}

    /**
     * The holder class loads on the first getInstance(), which creates the single instance.
     */
    private static class QTAdsNativeSingletonHolder {
        private static QTAdsNativeSingleton instance = new QTAdsNativeSingleton();
    }

    public static QTAdsNativeSingleton getInstance() {
        return QTAdsNativeSingletonHolder.instance;
    }

    public void load(final boolean anchorAtBottom, final int offsetY, final QTAdsNative.Callback callback) {
        if (nativeAd == null) {
            nativeAd = new QTAdsNative();
        }
        nativeAd.load(anchorAtBottom, offsetY, callback);
    }

    public void remove() {
        if (nativeAd != null)
            nativeAd.remove();
    }

    public void setVisibility(boolean isVisibility) {
        if (nativeAd != null) {
            nativeAd.setVisibility(isVisibility);
        }
    }

    public int getHeight() {
        if (nativeAd != null) {
            return nativeAd.getHeight();
        }
        return 0;
    }
}
