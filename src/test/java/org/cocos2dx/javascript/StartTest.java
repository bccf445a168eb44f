/*
 * Checks a normal start: one fetch, its answer cached byte for byte, the ads marked ready, and
 * DKUtils usable.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class StartTest extends AppFixture {

    @Test
    public void startFetchesAndCachesTheConfigAndJoinsDKUtils() throws Exception {
        serve("\"tncb\":1");
        AppActivity activity = launch();

        assertEquals(1, logged("Success!"));
        // The fetch made before onResume is the only one.
        assertEquals(1, server.requests.get());
        File cache = new File(activity.getFilesDir(), "QTAdsCoinfigInfo");
        assertEquals(Files.readString(new File(folder.getRoot(), "com.qt.sudoku.json").toPath()), Files.readString(cache.toPath()));
        assertTrue(ads.isReady);
        // The bslwt of 60 from IDS_AND_TIMES is applied.
        assertEquals(60, ads.bannerSLoadWaitTime);

        DKUtils.saveAndReportScore("level1", 120);
        assertEquals(120, DKUtils.getBestScore("level1"));
    }
}
