// Stand-in for the TouTiao ad SDK, which is not rebuilt here. render() renders a plain view in a
// colour taken from the slot id, of the slot's size (a height of 0 is taken as a quarter of the
// width), and reports it on the main thread; only a test that sets renderFail gets onRenderFail
// instead. A shown interaction ad reports show, then dismiss. A destroyed ad answers no more.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {

    public static boolean renderFail = false;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener = null;
    private View view = null;
    private boolean destroyed = false;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final boolean fail = renderFail;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                float width = adSlot.expressViewWidth;
                float height = adSlot.expressViewHeight > 0 ? adSlot.expressViewHeight : width / 4;
                view = new View(context);
                if (fail) {
                    listener.onRenderFail(view, "render failed", 1);
                    return;
                }
                float density = context.getResources().getDisplayMetrics().density;
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * density), (int) (height * density)));
                view.setBackgroundColor(Color.HSVToColor(new float[]{Math.floorMod(String.valueOf(adSlot.codeId).hashCode() * 137, 360), 0.8f, 0.9f}));
                listener.onRenderSuccess(view, width, height);
            }
        }, 100);
    }

    public void showInteractionExpressAd(Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onAdShow(view, 0);
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        }, 100);
    }

    public void destroy() {
        destroyed = true;
    }
}
