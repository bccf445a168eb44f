/*
 * Walks one banner through load, hide, show and remove. It then checks that a repeat load keeps
 * the shown banner, and that the next load after a removal goes to the platform not yet shown.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;

public class BannerTest extends AppFixture {

    @Test
    public void bannersLoadHideShowAndRemoveOnceEachPlatformAndAtMostOncePerBslwt() throws Exception {
        // Equal weights, so either platform may come first.
        serve("\"tncb\":1,\"cncb\":1");
        launch();
        ViewGroup root = ads.getRootView();

        DKUtils.bannerLoad();
        idle();
        // The root holds one container, and the SDK's view sits inside it.
        View banner = root.getChildAt(0);
        assertEquals(1, ((ViewGroup) banner).getChildCount());
        assertEquals(1, logged("GDT Banner Receive") + logged("TouTiao Banner Render Success"));
        DKUtils.bannerHide();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        DKUtils.bannerShow();
        assertEquals(View.VISIBLE, banner.getVisibility());

        DKUtils.bannerLoad();
        idle();
        // A load while a banner is up leaves that banner in place and records no new platform.
        assertSame(banner, root.getChildAt(0));
        assertEquals(1, ads.bannerShowed.size());

        DKUtils.bannerRemove();
        assertEquals(0, root.getChildCount());
        DKUtils.bannerLoad();
        idle();
        // bannerShowed now holds both platforms, one for each load.
        assertNotEquals(ads.bannerShowed.get(0), ads.bannerShowed.get(1));
        assertEquals(1, logged("GDT Banner Receive"));
        assertEquals(1, logged("TouTiao Banner Render Success"));
        assertEquals(1, ((ViewGroup) root.getChildAt(0)).getChildCount());
        DKUtils.bannerRemove();
        assertEquals(0, root.getChildCount());

        // A TouTiao banner removed while it loads is not shown.
        ads.bannerShowed.remove(AdPlatform.TouTiao);
        DKUtils.bannerLoad();
        DKUtils.bannerRemove();
        idle();
        assertEquals(0, root.getChildCount());
    }
}
