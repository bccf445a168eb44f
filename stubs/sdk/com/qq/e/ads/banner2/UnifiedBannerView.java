// Stand-in for the GDT ad SDK, which is not rebuilt here. Every load fills with a plain banner in a
// colour taken from the slot id, answered on the main thread after a short network delay; only a
// test that sets errorCode gets onNoAD instead. Once filled, it takes the width its parent offers at
// a 640x100 banner's shape. A destroyed banner answers no more.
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
    private final int color;
    private boolean received = false;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        color = Color.HSVToColor(new float[]{Math.floorMod(String.valueOf(posId).hashCode() * 137, 360), 0.8f, 0.9f});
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
                received = true;
                setBackgroundColor(color);
                requestLayout();
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!received) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 100 / 640);
    }

    public void destroy() {
        destroyed = true;
    }
}
