package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qt.ad.QTAds;

import host.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as it joins itself: the config server stand-in serving this test's config, AppActivity
 * launched by Robolectric. QTAds lives for the process, so each test class has a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    /** Every id, no weight, and times in seconds: a long bslwt, iwt, lot and crwt, a short iast and wdt. */
    static final String IDS_AND_TIMES = "\"status\":\"ok\",\"tak\":\"ga\",\"tbk\":\"gb\",\"tik\":\"gi\",\"tnk\":\"gn\",\"tvk\":\"gv\","
            + "\"cak\":\"ca\",\"cbk\":\"cb\",\"cik\":\"ci\",\"cnk\":\"cn\",\"cvk\":\"cv\","
            + "\"bslwt\":60,\"iwt\":60,\"iast\":2,\"wdt\":1,\"lot\":30,\"crwt\":60";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ConfigServer server;
    final QTAds ads = QTAds.getInstance();

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves IDS_AND_TIMES with these keys added or replaced. */
    void serve(String keys) throws Exception {
        serveRaw("{" + IDS_AND_TIMES + (keys.isEmpty() ? "" : "," + keys) + "}");
    }

    void serveRaw(String json) throws Exception {
        Files.writeString(new File(folder.getRoot(), "com.qt.sudoku.json").toPath(), json);
    }

    /** Launches AppActivity, letting the config arrive before onResume as it does on a fast network. */
    AppActivity launch() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        waitUntil(() -> ads.isReady);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Real time passes and the main looper runs what is due, with Robolectric's clock held. */
    static void sleep(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the ad SDKs' answers arrive: they come after a short delay on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** How often the app has logged this message under QTAD. */
    static long logged(String message) {
        return ShadowLog.getLogsForTag("QTAD").stream().filter(item -> item.msg.equals(message)).count();
    }
}
