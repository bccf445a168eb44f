// Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt here. It holds only what
// AppActivity uses: a FrameLayout as content view, where the engine puts its GL view, and
// runOnGLThread, which runs the task on the UI thread since no GL thread runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
