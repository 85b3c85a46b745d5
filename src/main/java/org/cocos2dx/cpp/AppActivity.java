/*
 * onCreate initializes the default FirebaseApp before the helpers that use Firebase, installs
 * EyuSound as the engine's sound, and configures both login bridges. Start, stop and activity
 * results are then forwarded to those bridges. GL-thread tasks posted while the activity isn't
 * resumed are held in a list and run on the next resume.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.lansaren.piano.EyuSound;
import com.lansaren.piano.FacebookLoginHelper;
import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.login.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The activity Android starts. It readies the login helpers, Firebase and the sound, and passes
 * its lifecycle and activity results on to the login helpers.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Filled only while the activity is not resumed, emptied on each resume, and kept in posting
     * order.
     */
    private final List<Runnable> mPendingGLTasks = new ArrayList<Runnable>();
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        FirebaseHelper.config(this);
        Cocos2dxHelper.setSound(new EyuSound(this));
        LoginHelper.getInstance().onCreate(this);
        FacebookLoginHelper.getInstance().config(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoginHelper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginHelper.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the flush, so tasks posted from now on go straight to the GL thread.
        mResumed = true;
        for (Runnable task : mPendingGLTasks) {
            runOnGLThread(task);
        }
        // Cleared after the loop rather than inside it, where removal would break the for-each;
        // each queued task runs once.
        mPendingGLTasks.clear();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so tasks posted during the pause are queued.
        mResumed = false;
        super.onPause();
    }

    /**
     * FBLogin handles the result first, so a login made while signed in anonymously is linked
     * before FacebookLoginHelper signs in with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance().getCallbackManger().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the task on the GL thread now if the activity is resumed, else when it next resumes.
     */
    public void runOnGLThreadWhenResume(Runnable task) {
        if (mResumed) {
            runOnGLThread(task);
        } else {
            mPendingGLTasks.add(task);
        }
    }
}
