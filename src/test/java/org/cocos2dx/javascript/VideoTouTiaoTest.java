package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class VideoTouTiaoTest extends AppFixture {

    @Test
    public void aWatchedVideoRewardsTheGameAndAPlayErrorSaysSo() throws Exception {
        serve("\"cncv\":1");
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
    }
}
