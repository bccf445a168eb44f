/*
 * Checks GDT rewarded video. A show with nothing loaded toasts and starts a load, and a watched
 * video calls videoReward in the scripts. A skip toasts and gives no reward, and an expired video
 * reports not ready and reloads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class VideoGdtTest extends AppFixture {

    @Test
    public void aWatchedVideoRewardsTheGameAndASkipOrNoVideoSaysSo() throws Exception {
        serve("\"tncv\":1");
        launch();

        DKUtils.videoShow();
        assertEquals("没有视频可供观看！", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(DKUtils.videoIsReady());

        DKUtils.videoShow();
        idle();
        assertEquals(1, logged("onCompleted Success"));
        // The reward reaches the scripts through evalString, which is logged under cocos2d-x.
        assertEquals("evalString: videoReward()", ShadowLog.getLogsForTag("cocos2d-x").get(0).msg);
        idle();

        RewardVideoAD.skip = true;
        DKUtils.videoShow();
        idle();
        assertEquals(1, logged("onCompleted Cancel"));
        assertEquals("跳过视频，不能获得奖励！", ShadowToast.getTextOfLatestToast());
        // Still one evalString: the skip gave no reward.
        assertEquals(1, ShadowLog.getLogsForTag("cocos2d-x").size());
        idle();

        // An expired video is not ready; asking starts a new load.
        assertTrue(DKUtils.videoIsReady());
        // 30 minutes on, the loaded video counts as expired.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        assertFalse(DKUtils.videoIsReady());
        idle();
        assertTrue(DKUtils.videoIsReady());
        // Four receives: the first load, one after each of the two shows, and the reload.
        assertEquals(4, logged("GDT Video Receive"));
    }
}
