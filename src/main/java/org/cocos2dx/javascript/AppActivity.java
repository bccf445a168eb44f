/*
 * Game activity that sets up DKUtils and the ad config when it is created and refreshes the config
 * on each resume. Its static entry points post rewards and toasts onto the right threads.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.widget.Toast;

import com.qt.ad.QTAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate; the static methods below dereference it, so they may be called only after
     * that.
     */
    private static AppActivity app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;

        DKUtils.setContext(this);
        QTAds.getInstance().configInit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QTAds.getInstance().refreshConfig();
    }

    // Hands the reward of a watched video to the game's scripts.
    public static void videoReward() {
        // evalString runs on the GL thread, where the engine's script context lives.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("videoReward()");
            }
        });
    }

    public static void ShowMessage(final String message) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
