/*
 * Tests EyuSound through the ISound interface, with a shadow that records SoundPool calls into a
 * static list. Each test builds a new AppActivity, whose onCreate installs a fresh EyuSound, and
 * reads it from Cocos2dxHelper. Plays and volume changes are asserted only after idleMusicThread
 * has run the sound's worker looper. setUp resets the list and the latch, which are static and so
 * outlive each test.
 */
package com.lansaren.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ISound;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Drives the EyuSound that AppActivity hands to the engine, as the engine does, and reads what
 * reached the SoundPool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EyuSoundTest.RecordingSoundPool.class)
public class EyuSoundTest {

    /**
     * Robolectric's SoundPool, recording plays, pauses, resumes and stops as well. While playing
     * is set, a play counts it down and takes a moment before it is recorded.
     */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static because Robolectric makes one shadow per SoundPool, and the tests never hold that
         * instance.
         */
        static final List<String> calls = new ArrayList<String>();
        static CountDownLatch playing;

        @Implementation
        protected int play(int soundId, float left, float right, int priority, int loop, float rate) throws InterruptedException {
            if (playing != null) {
                playing.countDown();
                // Counting down before sleeping lets the test call end while this play is still in
                // progress.
                Thread.sleep(300);
            }
            calls.add("play " + soundId + " left " + left + " right " + right + " loop " + loop + " rate " + rate);
            // Every play returns stream id 1, which is why the pause, resume and stop lines expect
            // 1.
            return 1;
        }

        @Implementation
        protected void pause(int streamId) {
            calls.add("pause " + streamId);
        }

        @Implementation
        protected void resume(int streamId) {
            calls.add("resume " + streamId);
        }

        @Implementation
        protected void stop(int streamId) {
            calls.add("stop " + streamId);
        }

        @Implementation
        protected void autoPause() {
            calls.add("autoPause");
        }

        @Implementation
        protected void autoResume() {
            calls.add("autoResume");
        }
    }

    private ActivityController<AppActivity> controller;
    private ISound sound;
    private String path;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        sound = Cocos2dxHelper.getSound();
        path = "/sdcard/piano/C2.mp3";
        RecordingSoundPool.calls.clear();
        RecordingSoundPool.playing = null;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idleMusicThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only a live looper named music_thread is idled; the main looper and the loopers of
            // ended threads are left alone.
            if (looper.getThread().getName().equals("music_thread") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void preloadedSoundPlaysWithPanGainPitchAndLoop() {
        int soundId = sound.preloadEffect(path);
        assertTrue(soundId > 0);
        // A second preload of the same path must return the cached sound id.
        assertEquals(soundId, sound.preloadEffect(path));

        int first = sound.playEffect(path, false, 1f, 0.5f, 1f);
        // playEffect returns consecutive ids at once, before the worker thread has played
        // anything.
        assertEquals(first + 1, sound.playEffect(path, false, 1f, -1f, 1f));
        assertEquals(first + 2, sound.playEffect(path, true, 3f, 0f, 1f));
        idleMusicThread();

        // Pan 0.5 gives left 0.5 and right 1.0; pan -1 gives left 1.0 and right 0.0; pan 0 leaves
        // both at 1.0. Looping becomes loop -1, and pitch 3 arrives as rate 2.0, SoundPool's
        // highest rate.
        assertEquals(List.of(
                "play " + soundId + " left 0.5 right 1.0 loop 0 rate 1.0",
                "play " + soundId + " left 1.0 right 0.0 loop 0 rate 1.0",
                "play " + soundId + " left 1.0 right 1.0 loop -1 rate 2.0"), RecordingSoundPool.calls);
    }

    @Test
    public void missingAssetIsNotCachedAndNeverLoadedPathPlaysNothing() {
        assertEquals(-1, sound.preloadEffect("sounds/missing.mp3"));
        // The second -1 shows the failed load was not stored as a sound id.
        assertEquals(-1, sound.preloadEffect("sounds/missing.mp3"));
        sound.playEffect("sounds/missing.mp3", false, 1f, 0f, 1f);
        sound.playEffect("/never/loaded.mp3", false, 1f, 0f, 1f);
        idleMusicThread();
        // Neither the failed path nor the never-preloaded one may reach SoundPool.play.
        assertTrue(RecordingSoundPool.calls.isEmpty());
    }

    @Test
    public void effectsVolumeIsClampedOnceHandled() {
        sound.setEffectsVolume(1.5f);
        idleMusicThread();
        // The setter takes effect on the worker thread, so the value is read after idling: 1.5
        // reads as 1, and -0.2 reads as 0.
        assertEquals(1f, sound.getEffectsVolume(), 0f);
        sound.setEffectsVolume(-0.2f);
        idleMusicThread();
        assertEquals(0f, sound.getEffectsVolume(), 0f);
    }

    @Test
    public void pauseResumeAndStopReachTheStreamAndStopAllForgetsIt() {
        sound.preloadEffect(path);
        int id = sound.playEffect(path, false, 1f, 0f, 1f);
        sound.pauseEffect(id);
        sound.resumeEffect(id);
        sound.stopAllEffects();
        sound.pauseAllEffects();
        idleMusicThread();
        // The first entry is the play, hence subList(1, …); pauseAllEffects after stopAllEffects
        // adds nothing, since the stopped stream is forgotten.
        assertEquals(List.of("pause 1", "resume 1", "stop 1"),
                RecordingSoundPool.calls.subList(1, RecordingSoundPool.calls.size()));
    }

    @Test
    public void endLeavesTheSoundUsable() {
        sound.preloadEffect(path);
        sound.end();
        int soundId = sound.preloadEffect(path);
        sound.playEffect(path, false, 1f, 0f, 1f);
        idleMusicThread();
        // After end, a new preload still works, and the play reaches the pool with the new id.
        assertEquals(List.of("play " + soundId + " left 1.0 right 1.0 loop 0 rate 1.0"), RecordingSoundPool.calls);
    }

    @Test
    public void endWaitsForThePlayTheMusicThreadIsHandling() throws InterruptedException {
        sound.preloadEffect(path);
        RecordingSoundPool.playing = new CountDownLatch(1);
        sound.playEffect(path, false, 1f, 0f, 1f);
        // Waits until the shadow is inside play, so end is called while the worker thread is busy;
        // one recorded call shows end returned only after that play.
        RecordingSoundPool.playing.await();
        sound.end();
        assertEquals(1, RecordingSoundPool.calls.size());
    }

    @Test
    public void activityPauseAndResumePauseAndResumeThePool() {
        controller.pause();
        controller.resume();
        // Activity pause and resume reach the pool as autoPause and autoResume.
        assertEquals(List.of("autoPause", "autoResume"), RecordingSoundPool.calls);
    }
}
