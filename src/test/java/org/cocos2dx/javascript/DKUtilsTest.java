/*
 * Checks DKUtils helpers against an app launched with the default config: best scores, the store
 * page, the version, sharing, the clipboard, the notification preferences, the device id and the
 * date text.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.UUID;

public class DKUtilsTest extends AppFixture {

    Context application = RuntimeEnvironment.getApplication();

    /**
     * Launch runs AppActivity.onCreate, which gives DKUtils its context.
     */
    @Before
    public void start() throws Exception {
        serve("");
        launch();
    }

    @Test
    public void onlyAHigherScoreIsKept() {
        DKUtils.saveAndReportScore("level1", 120);
        // A lower score leaves the stored best at 120.
        DKUtils.saveAndReportScore("level1", 100);
        assertEquals(120, DKUtils.getBestScore("level1"));
        DKUtils.saveAndReportScore("level1", 130);
        assertEquals(130, DKUtils.getBestScore("level1"));
        // A level never scored reads as 0.
        assertEquals(0, DKUtils.getBestScore("level2"));
    }

    @Test
    public void marketOpensTheAppsPageAndVersionIsTheManifests() {
        DKUtils.skipMarket();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.qt.sudoku", intent.getDataString());
        // 1.0 is the manifest's version.
        assertEquals("1.0", DKUtils.getVersion());
    }

    @Test
    public void shareSendsTheTextWithTheLinkAndClipboardHoldsTheText() {
        DKUtils.appShare("I won");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text to share rides in the chooser's EXTRA_INTENT, with the link appended after a
        // space.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I won http://games.example/SimpleSudoku", share.getStringExtra(Intent.EXTRA_TEXT));

        DKUtils.setClipboard("12345");
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notificationStoresTheLoginTimeAndText() {
        long before = System.currentTimeMillis();
        // The text and the current time are stored in the UserInfo preferences.
        DKUtils.scheduleLocalNotification("Come back!");
        SharedPreferences sp = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals("Come back!", sp.getString("mNotificationContent", null));
        // The stored time is compared with a time taken before the call, since its exact value is
        // not known.
        assertTrue(sp.getLong("lastLoginTime", 0) >= before);
    }

    @Test
    public void mobileIdIsMadeOfTheBuildPropertiesLengths() {
        // These twelve each get a three-letter value.
        for (String field : new String[] {"BRAND", "CPU_ABI", "DEVICE", "DISPLAY", "HOST", "ID", "MANUFACTURER",
                "MODEL", "PRODUCT", "TAGS", "TYPE", "USER"}) {
            ReflectionHelpers.setStaticField(Build.class, field, "abc");
        }
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "twelve chars");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A1B2");
        // The expected string is 35 followed by one digit per property length: BOARD's 12 gives 2,
        // and the twelve others give 3 each. Its hash and SERIAL's hash form the UUID.
        assertEquals(new UUID("352333333333333".hashCode(), "A1B2".hashCode()).toString(), DKUtils.getMobileId());
    }

    @Test
    public void dateTextPutsTheDateAboveTheTime() {
        // UTC keeps the expected text the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The argument is in seconds, not milliseconds.
        assertEquals("2023-11-14\n22:13", DKUtils.toSystemDate(1700000000));
    }
}
