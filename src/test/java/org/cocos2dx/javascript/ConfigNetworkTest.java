/*
 * Checks three things: with no network the config is not fetched, a connectivity broadcast after a
 * network appears brings the first fetch, and refreshConfig fetches again only once crwt has
 * passed.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ConfigNetworkTest extends AppFixture {

    @Test
    public void withoutANetworkTheConfigWaitsForOneAndIsRefreshedAfterCrwt() throws Exception {
        serve("");
        Context application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppActivity.class).setup();
        sleep(500);
        assertFalse(ads.isReady);
        assertEquals(0, server.requests.get());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app hears of the new network only through this broadcast.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> ads.isReady);
        assertEquals(1, server.requests.get());

        // 59 seconds is under the crwt of 60, so this refresh makes no request.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        ads.refreshConfig();
        sleep(300);
        assertEquals(1, server.requests.get());
        // Two more seconds make 61, past crwt, so the refresh goes out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ads.refreshConfig();
        waitUntil(() -> server.requests.get() == 2);
    }
}
