/*
 * Checks TouTiao rewarded video. A watched video rewards the scripts, a play error toasts, and a
 * load that fails is retried without its timeout undoing the retry.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class VideoTouTiaoTest extends AppFixture {

    @Test
    public void aWatchedVideoRewardsTheGameAndAPlayErrorSaysSo() throws Exception {
        // cncv 1 weighs TouTiao video only; lot is 2 seconds.
        serve("\"cncv\":1,\"lot\":2");
        launch();

        DKUtils.videoLoad();
        idle();
        DKUtils.videoShow();
        idle();
        assertEquals(1, logged("onCompleted Success"));
        assertEquals("evalString: videoReward()", ShadowLog.getLogsForTag("cocos2d-x").get(0).msg);
        idle();

        TTRewardVideoAd.videoError = true;
        DKUtils.videoShow();
        idle();
        assertEquals(1, logged("onCompleted Failed"));
        assertEquals("视频播放出错了！", ShadowToast.getTextOfLatestToast());
        idle();

        // The next load fails at once and is retried within lot: the failed load's timeout leaves the retry be.
        TTRewardVideoAd.videoError = false;
        TTAdNative.errorCode = 5000;
        // Counts are taken before the failing load, so the checks below look only at what follows.
        long picks = logged("TouTiao");
        long ready = logged("onReady");
        DKUtils.videoShow();
        idle();
        TTAdNative.errorCode = 0;
        // Two picks: the failed load and its retry.
        waitUntil(() -> logged("TouTiao") == picks + 2);
        sleep(1450);
        idle();
        assertEquals(0, logged("Video Load Over Time!"));
        // Exactly one video became ready: the retry's.
        assertEquals(ready + 1, logged("onReady"));
    }
}
