/*
 * Checks that a failed fetch, or an answer without an ok status, leaves the config read from the
 * cached file in force, with that file unchanged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

public class ConfigFallbackTest extends AppFixture {

    @Test
    public void aServerWithoutAnOkAnswerLeavesTheCachedConfigInForce() throws Exception {
        String cached = "{" + IDS_AND_TIMES + ",\"tncb\":1}";
        // Written before launch; nothing is served yet, so the first fetch fails.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("QTAdsCoinfigInfo", 0)) {
            out.write(cached.getBytes());
        }
        AppActivity activity = launch();
        assertEquals(1, logged("QTAds Config Init Error!!!"));
        // The cached tncb of 1 still decides banners.
        assertEquals(AdPlatform.GDT, ads.getBannerAdPlatform());

        serveRaw("{\"status\":\"fail\",\"tak\":\"ga\",\"tbk\":\"gb\",\"tncb\":0,\"bslwt\":5}");
        // 61 seconds, past the crwt of 60, lets refreshConfig fetch again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ads.refreshConfig();
        waitUntil(() -> logged("QTAds Config Init Error!!!") == 2);
        sleep(200);
        assertEquals(AdPlatform.GDT, ads.getBannerAdPlatform());
        // The rejected answer's bslwt of 5 is not applied.
        assertEquals(60, ads.bannerSLoadWaitTime);
        assertEquals(cached, Files.readString(new File(activity.getFilesDir(), "QTAdsCoinfigInfo").toPath()));
    }
}
