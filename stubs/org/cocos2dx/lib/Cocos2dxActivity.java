/*
 * Stand-in for the Cocos2d-x engine's host activity. No GL view or native engine runs here: the
 * activity readies Cocos2dxHelper and, as the engine does, passes its pause and resume on to the
 * sound as background and foreground.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onEnterBackground();
    }

    /**
     * There is no GL surface here, so the task runs at once on the caller's thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
