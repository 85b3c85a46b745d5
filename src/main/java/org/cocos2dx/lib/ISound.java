/*
 * Declares the sound-effect operations an implementation must supply: effects volume, preloading
 * and unloading by path, playing with loop, pitch, pan and gain, pausing, resuming and stopping
 * effects singly by id or all together, shutdown, and background and foreground hooks.
 */
package org.cocos2dx.lib;

public interface ISound {
    void setEffectsVolume(float volume);

    float getEffectsVolume();

    int preloadEffect(final String path);

    void unloadEffect(final String path);

    int playEffect(final String path, final boolean loop,
                   final float pitch, final float pan, final float gain);

    void stopEffect(final int soundId);

    void pauseEffect(final int soundId);

    void resumeEffect(final int soundId);

    void pauseAllEffects();

    void resumeAllEffects();

    void stopAllEffects();

    void end();

    void onEnterBackground();

    void onEnterForeground();
}
