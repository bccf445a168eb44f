// Stand-in for the Cocos2d-x engine's bridge to the game's scripts: no script engine runs here,
// so the script it is given is logged under the engine's tag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.d("cocos2d-x", "evalString: " + value);
    }
}
