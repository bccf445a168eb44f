/*
 * Checks that banner and video weights come from the keys for the device's country, and that bad
 * time values are replaced.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ConfigRulesTest extends AppFixture {

    @Test
    public void weightsFollowTheCountryAndBadValuesAreKeptOut() throws Exception {
        // No GDT video id (tvk); CN keys say TouTiao banners, non-CN keys GDT banners.
        serveRaw("{\"status\":\"ok\",\"tak\":\"ga\",\"tbk\":\"gb\",\"cak\":\"ca\",\"cbk\":\"cb\",\"cvk\":\"cv\","
                + "\"tcb\":0,\"ccb\":1,\"tncb\":1,\"cncb\":0,\"tncv\":5,\"cncv\":1,\"bslwt\":\"abc\",\"iwt\":-5,\"crwt\":60}");
        launch();
        // Picks are weighted random, so twenty rounds are run to show that no other platform is
        // chosen in any of them.
        for (int i = 0; i < 20; i++) {
            assertEquals(AdPlatform.GDT, ads.getBannerAdPlatform());
            // tncv weighs GDT video at 5, but with no tvk TouTiao is picked.
            assertEquals(AdPlatform.TouTiao, ads.getVideoAdPlatform());
        }
        // A bslwt of "abc" is not a number and gives 10; an iwt of -5 is raised to 0.
        assertEquals(10, ads.bannerSLoadWaitTime);
        assertEquals(0, ads.interstitialWaitTime);

        // A Chinese locale makes the CN keys apply, and there ccb 1 weighs TouTiao.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ads.refreshConfig();
        waitUntil(() -> server.requests.get() == 2);
        waitUntil(() -> ads.getBannerAdPlatform() == AdPlatform.TouTiao);
    }
}
