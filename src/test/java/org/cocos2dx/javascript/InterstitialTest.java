/*
 * Checks that an interstitial shows at most once per iwt, and that each show preloads the next
 * one, with a failed preload retried after wdt.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class InterstitialTest extends AppFixture {

    static long closed() {
        return logged("GDT Interstitial Closed") + logged("TouTiao Interstitial Closed");
    }

    /**
     * Loads are counted by each platform's success message.
     */
    static long loaded() {
        return logged("GDT Interstitial Receive") + logged("TouTiao Banner Render Success");
    }

    @Test
    public void interstitialsShowOncePerIwtAndTheNextIsPreloaded() throws Exception {
        serve("\"tnci\":1,\"cnci\":1");
        launch();

        // Nothing loaded: the ad that arrives within iast is shown, and the other platform's preloaded.
        DKUtils.interstitialShow();
        idle();
        idle();
        assertEquals(1, closed());
        idle();
        // Two loads: the one shown and the other platform's preload.
        assertEquals(2, loaded());

        DKUtils.interstitialShow();
        idle();
        // Within iwt of the last show, nothing new shows.
        assertEquals(1, closed());

        // Shown from the preload; the next preload fails, and is retried after wdt.
        UnifiedInterstitialAD.errorCode = 6000;
        TTAdNative.errorCode = 6000;
        // 61 seconds passes the iwt of 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        DKUtils.interstitialShow();
        idle();
        assertEquals(1, logged("GDT Interstitial Closed"));
        assertEquals(1, logged("TouTiao Interstitial Closed"));
        idle();
        // Only the preload made after this show fails.
        assertEquals(1, logged("GDT Interstitial Failed，ErrorCode=6000") + logged("TouTiao Interstitial Failed，ErrorCode=6000"));
        UnifiedInterstitialAD.errorCode = 0;
        TTAdNative.errorCode = 0;
        // Four picks: the first show's load, its preload, this preload and the retry after wdt.
        waitUntil(() -> logged("GDT") + logged("TouTiao") == 4);
        idle();
        idle();
        assertEquals(3, loaded());
    }
}
