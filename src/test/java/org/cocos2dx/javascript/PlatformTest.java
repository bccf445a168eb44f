/*
 * Checks weighted platform picks, and that interstitials rotate through the platforms not yet
 * shown.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;

public class PlatformTest extends AppFixture {

    @Test
    public void platformsArePickedByWeightEachInTurn() throws Exception {
        // t-prefixed keys weigh GDT and c-prefixed keys weigh TouTiao, so banners are all TouTiao
        // and natives are GDT one time in four.
        serve("\"tncb\":0,\"cncb\":3,\"tnci\":1,\"cnci\":1,\"tncn\":1,\"cncn\":3");
        launch();

        int gdt = 0;
        for (int i = 0; i < 2000; i++) {
            assertEquals(AdPlatform.TouTiao, ads.getBannerAdPlatform());
            gdt += ads.getNativeAdPlatform() == AdPlatform.GDT ? 1 : 0;
        }
        // Of 2000 picks about 500 should be GDT; the range of 400 to 600 allows for chance.
        assertTrue("GDT native picks: " + gdt, gdt > 400 && gdt < 600);

        ads.interstitialShowed.add(AdPlatform.GDT);
        for (int i = 0; i < 20; i++) {
            assertEquals(AdPlatform.TouTiao, ads.getInterstitialAdPlatform());
        }
        ads.interstitialShowed.add(AdPlatform.TouTiao);
        assertTrue(ads.getInterstitialAdPlatform() != AdPlatform.NO);
        // With both platforms shown, the list is emptied and a pick is still made.
        assertTrue(ads.interstitialShowed.isEmpty());

        assertEquals(AdPlatform.NO, ads.getVideoAdPlatform());
    }
}
