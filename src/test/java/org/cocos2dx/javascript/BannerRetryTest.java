/*
 * Checks that a banner load which times out or fails is tried again after wdt, and that a removal
 * made before the retry stops it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Test;

public class BannerRetryTest extends AppFixture {

    @Test
    public void timedOutAndFailedBannersAreRetriedAfterWdtUntilRemoved() throws Exception {
        // tncb 1 gives GDT all the banner weight; lot is shortened to 2 seconds.
        serve("\"tncb\":1,\"lot\":2");
        launch();
        ViewGroup root = ads.getRootView();

        // The clock is held, so the SDK's answer does not come within lot.
        DKUtils.bannerLoad();
        waitUntil(() -> logged("Banner Load Over Time!") == 1);
        assertEquals(0, root.getChildCount());
        // A second GDT pick is the retry made one wdt after the timeout.
        waitUntil(() -> logged("GDT") == 2);
        idle();
        assertEquals(1, logged("GDT Banner Receive"));
        assertEquals(1, root.getChildCount());

        DKUtils.bannerRemove();
        // A non-zero errorCode makes the GDT banner report failure.
        UnifiedBannerView.errorCode = 5004;
        DKUtils.bannerLoad();
        idle();
        assertEquals(1, logged("GDT Banner Failed，ErrorCode=5004"));
        UnifiedBannerView.errorCode = 0;
        waitUntil(() -> logged("GDT") == 4);
        // The failed load's timeout comes while the retry waits for its answer, and leaves it be.
        sleep(1450);
        idle();
        assertEquals(2, logged("GDT Banner Receive"));
        assertEquals(1, root.getChildCount());

        DKUtils.bannerRemove();
        UnifiedBannerView.errorCode = 5004;
        DKUtils.bannerLoad();
        idle();
        DKUtils.bannerRemove();
        UnifiedBannerView.errorCode = 0;
        sleep(1500);
        idle();
        // Five picks: two loads with a retry each, plus this load, whose retry the removal
        // cancelled.
        assertEquals(5, logged("GDT"));
        assertEquals(0, root.getChildCount());
    }
}
