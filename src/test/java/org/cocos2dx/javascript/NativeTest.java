/*
 * Checks where a native ad sits, that a failed load is retried until the ad is removed, and that a
 * TouTiao native removed while loading never shows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * A 360 by 720 dp screen at mdpi, so dp and pixels match.
 */
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class NativeTest extends AppFixture {

    @Test
    public void nativeAdsSitAboveTheBottomByTheScreensRatioAndAreRetriedUntilRemoved() throws Exception {
        // tncn 1 weighs GDT natives only.
        serve("\"tncn\":1");
        launch();
        ViewGroup root = ads.getRootView();

        DKUtils.nativeLoad();
        idle();
        assertEquals(1, logged("GDT Native Receive"));
        // 360 / 720 is below 0.55: a full screen, so a third of its height.
        assertEquals(237, root.getChildAt(0).getPaddingBottom());
        DKUtils.nativeRemove();
        assertEquals(0, root.getChildCount());

        // GDT natives come from UnifiedBannerView, so its errorCode fails them too.
        UnifiedBannerView.errorCode = 5004;
        DKUtils.nativeLoad();
        idle();
        assertEquals(1, logged("GDT Native Failed，ErrorCode=5004"));
        UnifiedBannerView.errorCode = 0;
        // Three picks: the first load, this load and its retry.
        waitUntil(() -> logged("GDT") == 3);
        idle();
        assertEquals(2, logged("GDT Native Receive"));
        assertEquals(1, root.getChildCount());
        DKUtils.nativeRemove();
        assertEquals(0, root.getChildCount());

        // A TouTiao banner removed while it loads is not shown.
        serve("\"tncn\":0,\"cncn\":1");
        // 61 seconds passes the crwt of 60, so the new weights are fetched.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ads.refreshConfig();
        waitUntil(() -> ads.getNativeAdPlatform() == AdPlatform.TouTiao);
        DKUtils.nativeLoad();
        DKUtils.nativeRemove();
        idle();
        assertEquals(0, root.getChildCount());
    }
}
