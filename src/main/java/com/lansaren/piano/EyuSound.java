/*
 * Plays short sound effects through an Android SoundPool behind the Cocos2d-x ISound interface.
 * Most public calls pack their arguments into a Bundle, post a Message to a dedicated
 * HandlerThread, and return at once. MusicsHandler then runs the matching *Impl method, so
 * playback and the per-path stream lists are handled in posting order on that one thread.
 * playEffect hands back an id from a static counter before the real SoundPool stream exists, and
 * mEyuStreamIdMap later links that id to the stream so stop, pause and resume can find it. Sounds
 * must first be loaded into mPathSoundIDMap by preloadEffect or loadSoundImpl, because a play
 * request for an unloaded path is dropped.
 */
package com.lansaren.piano;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ISound;

public class EyuSound implements ISound{
    private static final String TAG = "EyuSound";
    private SoundPool mSoundPool;
    private float mLeftVolume;
    private float mRightVolume;

    public EyuSound(Context context) {
        this.mContext = context;
        initData();
    }

    private static final int INVALID_SOUND_ID = -1;
    private static final int SOUND_QUALITY = 5;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int FREQUENCY = 44100;
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 32;
    private static final int MAX_SIMULTANEOUS_STREAMS_I9100 = 3;
    /**
     * Static, so ids keep counting across every instance and survive end(); they start at 0 and
     * are never reused while the counter grows.
     */
    private static volatile int sEyuStreamId = 0;
    /**
     * Maps each id returned by playEffect to the SoundPool stream id, filled in only when the play
     * message runs; end clears the two instance maps but not this static one.
     */
    private static ConcurrentHashMap<Integer, Integer> mEyuStreamIdMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Post-increment returns the current value, so the first call yields 0, the next 1, and so on.
     */
    private static int getNextEyuStreamId() {
        return sEyuStreamId++;
    }

    private Handler musicHandler;
    private HandlerThread thread;

    /**
     * Message codes for MusicsHandler; each public posting method sets one of these as msg.what,
     * and the switch dispatches on it.
     */
    private static final int MSG_PLAY_MUSIC = 1;
    private static final int MSG_PAUSE_MUSIC = 2;
    private static final int MSG_RESUME_MUSIC = 3;
    private static final int MSG_STOP_MUSIC = 4;
    private static final int MSG_PAUSE_ALL_MUSIC = 5;
    private static final int MSG_RESUME_ALL_MUSIC = 6;
    private static final int MSG_STOP_ALL_MUSIC = 7;
    private static final int MSG_LOAD_MUSIC = 8;
    private static final int MSG_UNLOAD_MUSIC = 9;
    private static final int MSG_UNLOAD_ALL = 10;
    private static final int MSG_SET_VOLUME = 11;

    private final Context mContext;
    /**
     * Lists every stream id started per path so the all-stream and unload operations can reach
     * them; it is a plain HashMap because only the handler thread changes it, apart from the clear
     * in end after that thread has been joined.
     */
    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
    /**
     * Concurrent because preloadEffect writes it on the caller's thread while the handler thread
     * reads and writes it.
     */
    private final ConcurrentHashMap<String, Integer> mPathSoundIDMap = new ConcurrentHashMap<String, Integer>();

    /**
     * Runs on the HandlerThread's looper and unpacks each Bundle with the same ARG_ keys the
     * posting methods used, so a key mismatch would silently read defaults (null, 0, false).
     */
    class MusicsHandler extends Handler{
        public MusicsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_PLAY_MUSIC:
                    Bundle data = msg.getData();
                    String musicStr = data.getString(ARG_MUSIC_STR);
                    int musicID = data.getInt(ARG_MUSIC_ID);
                    boolean isLoop = data.getBoolean(ARG_IS_LOOP);
                    float pitch = data.getFloat(ARG_MUSIC_PITCH);
                    float pan = data.getFloat(ARG_MUSIC_PAN);
                    float gain = data.getFloat(ARG_MUSIC_GAIN);
                    playSoundImpl(musicStr,musicID,isLoop,pitch,pan,gain);
                    break;

                case MSG_PAUSE_MUSIC:
                    pauseSoundImpl(msg.getData().getInt(ARG_MUSIC_ID));
                    break;

                case MSG_RESUME_MUSIC:
                    resumeSoundImpl(msg.getData().getInt(ARG_MUSIC_ID));
                    break;

                case MSG_STOP_MUSIC:
                    stopSoundImpl(msg.getData().getInt(ARG_MUSIC_ID));
                    break;

                case MSG_PAUSE_ALL_MUSIC:
                    pauseAllImpl();
                    break;

                case MSG_RESUME_ALL_MUSIC:
                    resumeAllImpl();
                    break;

                case MSG_STOP_ALL_MUSIC:
                    stopAllImpl();
                    break;

                case MSG_LOAD_MUSIC:
                    loadSoundImpl(msg.getData().getString(ARG_MUSIC_STR));
                    break;

                case MSG_UNLOAD_MUSIC:
                    unloadSoundImpl(msg.getData().getString(ARG_MUSIC_STR));
                    break;

                case MSG_UNLOAD_ALL:
                    unloadAllImpl();
                    break;

                case MSG_SET_VOLUME:
                    setVolumeImpl(msg.getData().getFloat(ARG_VOLUME));
                    break;
            }
        }
    }

    /**
     * Clamps the master volume to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, and stores it for
     * both channels before later plays scale by it.
     */
    private void setVolumeImpl(float volume) {
        float v1 = volume < 0 ? 0 : volume;
        float v2 = v1 > 1 ? 1 : v1;
        mRightVolume = v2;
        mLeftVolume = v2;

        // Pushes the new level to every stream already started; this sets both channels equal, so
        // any pan given at play time is lost on those streams.
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = mPathStreamIDsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> pair = it.next();
                ArrayList<Integer> list = pair.getValue();
                for(int streamID:list){
                    mSoundPool.setVolume(streamID,mLeftVolume,mRightVolume);
                }
            }
        }
    }

    private void unloadAllImpl() {
    }

    private void stopAllImpl() {
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = mPathStreamIDsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> pair = it.next();
                ArrayList<Integer> list = pair.getValue();
                for(int streamID:list){
                    mSoundPool.stop(streamID);
                }
            }
        }
        // Forgetting the lists after stopping means later pause, resume or volume changes no
        // longer touch these streams.
        mPathStreamIDsMap.clear();
    }
    /**
     * Resumes every stream recorded per path, including ones that have already ended, since the
     * lists only shrink on stop or unload.
     */
    private void resumeAllImpl() {
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = mPathStreamIDsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> pair = it.next();
                ArrayList<Integer> list = pair.getValue();
                for(int streamID:list){
                    mSoundPool.resume(streamID);
                }
            }
        }
    }
    private void pauseAllImpl() {
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = mPathStreamIDsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> pair = it.next();
                ArrayList<Integer> list = pair.getValue();
                for(int streamID:list){
                    mSoundPool.pause(streamID);
                }
            }
        }
    }

    /**
     * Looks up the real stream by the caller's id; an unknown id, or one whose play message has
     * not run yet, does nothing.
     */
    private void resumeSoundImpl(int musicID) {
        Integer streamID = mEyuStreamIdMap.get(musicID);
        if (streamID != null) {
            mSoundPool.resume(streamID);
        }
    }

    private void pauseSoundImpl(int musicID) {
        Integer streamID = mEyuStreamIdMap.get(musicID);

        if (streamID != null) {
            mSoundPool.pause(streamID);
        }
    }
    /**
     * Stops every stream of this path, drops its list, then unloads the cached sound so a later
     * play of the path is ignored until it is loaded again.
     */
    private void unloadSoundImpl(String path) {
        ArrayList<Integer> ids = mPathStreamIDsMap.get(path);

        if (ids != null) {
            for (int id : ids) {
                mSoundPool.stop(id);
            }
        }

        mPathStreamIDsMap.remove(path);

        Integer soundID = mPathSoundIDMap.get(path);
        if (soundID != null) {
            mSoundPool.unload(soundID);
            mPathSoundIDMap.remove(path);
        }
    }

    /**
     * Handler-thread twin of preloadEffect: it loads only when the path is not cached, and a
     * failed load is not cached, so a later call retries.
     */
    private void loadSoundImpl(String musicFile) {
        Integer soundID = mPathSoundIDMap.get(musicFile);
        if (soundID == null) {
            soundID = createSoundIDFromAsset(musicFile);
            if (soundID != INVALID_SOUND_ID) {
                mPathSoundIDMap.put(musicFile, soundID);
            }
        }
    }

    /**
     * Does nothing when the path was never loaded, leaving the caller's id with no stream behind
     * it.
     */
    private void playSoundImpl(String soundName, int musicID, boolean isLoop, float pitch, float pan, float gain) {
        Integer soundID = mPathSoundIDMap.get(soundName);
        if(soundID != null){
            // Positive pan lowers the left side and negative pan lowers the right; with volume 1,
            // gain 1 and pan 0.5, left is 1*(1-0.5)=0.5 and right is 1*(1-0)=1.
            float leftVolume = mLeftVolume * gain * (1 - clamp(pan, 0, 1));
            float rightVolume = mRightVolume * gain * (1 - clamp(-pan, 0, 1));

            // The rate is held to SoundPool's 0.5..2 range, so a pitch of 3 plays at 2.
            float p = clamp(SOUND_RATE * pitch, 0.5f, 2f);

            Log.d(TAG,"playSoundImpl start path = " + soundName + " soundId = " + soundID);
            // A loop value of -1 tells SoundPool to repeat until stopped, and 0 plays once; the
            // volumes are clamped again because gain may exceed 1.
            int streamID = mSoundPool.play(soundID, clamp(leftVolume, 0, 1), clamp(rightVolume, 0, 1), SOUND_PRIORITY, isLoop ? -1 : 0, p);
            Log.d(TAG,"playSoundImpl path = " + soundName + " soundId = " + soundID + " streamID = " + streamID);
            //store streamID for use in other method
            mEyuStreamIdMap.put(musicID, streamID);

            //store streamID for use in stopAll,pauseAll,resumeAll
            ArrayList<Integer> list = mPathStreamIDsMap.get(soundName);
            if(list == null){
                list = new ArrayList<Integer>();
                mPathStreamIDsMap.put(soundName,list);
            }
            // The same stream id also goes into the per-path list, which is what stopAll,
            // pauseAll, resumeAll, unload and volume changes walk.
            list.add(streamID);
        }
    }
    /**
     * Stops the stream and removes it from the first path list that holds it; the caller-id entry
     * in mEyuStreamIdMap is left in place.
     */
    private void stopSoundImpl(int musicID){
        Integer streamID = mEyuStreamIdMap.get(musicID);
        Log.d(TAG,"stopSoundImpl eyuStreamID = " + musicID + " steamID = " + streamID);
        if(streamID != null){
            mSoundPool.stop(streamID);
            for(String key: mPathStreamIDsMap.keySet()){
                if(mPathStreamIDsMap.get(key).contains(streamID)){
                    // indexOf gives a position, so remove(int) deletes by index rather than
                    // treating the Integer as a value; breaking right after the change leaves the
                    // keySet loop without reading further.
                    mPathStreamIDsMap.get(key).remove(mPathStreamIDsMap.get(key).indexOf(streamID));
                    break;
                }
            }
        }
    }
    /**
     * Bundle keys shared between the posting methods and MusicsHandler.
     */
    private static final String ARG_MUSIC_STR = "ARG_MUSIC_STR";
    private static final String ARG_MUSIC_ID = "ARG_MUSIC_ID";
    private static final String ARG_IS_LOOP = "ARG_IS_LOOP";


    private static final String ARG_MUSIC_PITCH = "ARG_MUSIC_PITCH";
    private static final String ARG_MUSIC_GAIN = "ARG_MUSIC_GAIN";
    private static final String ARG_MUSIC_PAN = "ARG_MUSIC_PAN";

    private static final String ARG_VOLUME = "ARG_VOLUME";

    /**
     * Counts how many static stereo 16-bit AudioTracks at 44.1 kHz can be created, up to 32,
     * stopping at the first one that fails to initialise; every probe track is released before the
     * count is returned.
     */
    private int getMaxStreams(){

        List<AudioTrack> list = new ArrayList<AudioTrack>();

        // Each probe track asks for fifty times the minimum buffer size reported for this format.
        int mMinBufferSize = 50 * AudioTrack.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        for (int i = 0; i < MAX_SIMULTANEOUS_STREAMS_DEFAULT; i++) {
            AudioTrack mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCY,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STATIC);

            Log.d(TAG,"create audioTrack , status = " + mAudioTrack.getState() + " bufferSize = " + mMinBufferSize + " i = " + i);
            // a static track that was created successfully waits for its data
            if (mAudioTrack.getState() == AudioTrack.STATE_NO_STATIC_DATA) {
                list.add(mAudioTrack);
            } else {
                mAudioTrack.release();
                break;
            }
        }

        for(AudioTrack track:list){
            track.release();
        }

        Log.d(TAG,"getMaxStreams  = " + list.size());
        return list.size();
    }

    /**
     * Probe that only logs: it builds a throwaway pool, loads a bundled asset and, in the load
     * callback, starts it looping up to 32 times to log each returned stream id.
     */
    private void getMaxStreamsBySoundPool(){
        try {
            SoundPool testSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
            final int soundId = testSoundPool.load(mContext.getAssets().openFd("res/C2.mp3"), 1);
            testSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Each play loops forever, and releasing the test pool afterwards ends all of
                    // them.
                    for (int i = 0; i < MAX_SIMULTANEOUS_STREAMS_DEFAULT; i++) {
                        Log.d(TAG,"getMaxStreamsBySoundPool i = " + i + " start");
                        int streamId = testSoundPool.play(soundId, 1, 1, 1, -1, 1);
                        Log.d(TAG,"getMaxStreamsBySoundPool i = " + i  + " end, streamId = " + streamId);
                    }
                    testSoundPool.release();
                }
            });
        }catch (Exception e){
            Log.e(TAG,"getMaxStreamsBySoundPool error",e);
        }
    }

    /**
     * Builds the pool with room for up to 500 streams, resets both volumes to full, and starts the
     * high-priority message thread; every posting method needs musicHandler, so this must run
     * before any of them.
     */
    private void initData() {
        Log.d(TAG, "Cocos2dxSound initData()");
        mSoundPool = new SoundPool(500, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;

        thread = new HandlerThread("music_thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to a live looper.
        musicHandler = new MusicsHandler(thread.getLooper());
    }

    /**
     * Loads synchronously on the caller's thread rather than through the handler, returning the
     * cached id when the path is already known and -1 on failure.
     */
    @Override
    public int preloadEffect(String path) {
        Integer soundID = mPathSoundIDMap.get(path);

        if (soundID == null) {
            soundID = createSoundIDFromAsset(path);
            if (soundID != INVALID_SOUND_ID) {
                mPathSoundIDMap.put(path, soundID);
            }
        }
        // SoundPool decodes in the background, so a returned id may not be playable yet.
        return soundID;
    }

    @Override
    public void unloadEffect(String path) {
        Message msg = Message.obtain();
        msg.what = MSG_UNLOAD_MUSIC;
        Bundle data = new Bundle();
        data.putString(ARG_MUSIC_STR,path);
        msg.setData(data);
        musicHandler.sendMessage(msg);
    }

    /**
     * @return return a unique stream id for every sound stream
     */
    @Override
    public int playEffect(String soundName, boolean isLoop, float pitch, float pan, float gain) {
        // The id is taken and returned before the message is handled, so it is valid to pass to
        // stop, pause or resume right away; those requests are queued behind this play and run
        // after it.
        int musicID = getNextEyuStreamId();

        Message msg = Message.obtain();
        msg.what = MSG_PLAY_MUSIC;
        Bundle data = new Bundle();
        data.putString(ARG_MUSIC_STR,soundName);
        data.putInt(ARG_MUSIC_ID, musicID);

        data.putBoolean(ARG_IS_LOOP,isLoop);
        data.putFloat(ARG_MUSIC_PITCH,pitch);
        data.putFloat(ARG_MUSIC_PAN,pan);
        data.putFloat(ARG_MUSIC_GAIN,gain);
        msg.setData(data);
        musicHandler.sendMessage(msg);
        return musicID;
    }

    /**
     * stopEffect, pauseEffect and resumeEffect only post the caller's id; the lookup of the real
     * stream happens on the handler thread.
     */
    @Override
    public void stopEffect(int musicID) {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_MUSIC;
        Bundle data = new Bundle();
        data.putInt(ARG_MUSIC_ID,musicID);
        msg.setData(data);
        musicHandler.sendMessage(msg);
    }

    @Override
    public void pauseEffect(int musicID) {
        Message msg = Message.obtain();
        msg.what = MSG_PAUSE_MUSIC;
        Bundle data = new Bundle();
        data.putInt(ARG_MUSIC_ID,musicID);
        msg.setData(data);
        musicHandler.sendMessage(msg);
    }

    @Override
    public void resumeEffect(int musicID) {
        Message msg = Message.obtain();
        msg.what = MSG_RESUME_MUSIC;
        Bundle data = new Bundle();
        data.putInt(ARG_MUSIC_ID,musicID);
        msg.setData(data);
        musicHandler.sendMessage(msg);
    }

    /**
     * The all-stream requests carry no data and act on the per-path lists as they stand when the
     * message runs.
     */
    @Override
    public void pauseAllEffects() {
        Message msg = Message.obtain();
        msg.what = MSG_PAUSE_ALL_MUSIC;
        musicHandler.sendMessage(msg);
    }

    @Override
    public void resumeAllEffects() {
        Message msg = Message.obtain();
        msg.what = MSG_RESUME_ALL_MUSIC;
        musicHandler.sendMessage(msg);
    }

    @Override
    public void stopAllEffects() {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_ALL_MUSIC;
        musicHandler.sendMessage(msg);
    }

    /**
     * Reads fields that setVolumeImpl writes on the handler thread, so a volume just passed to
     * setEffectsVolume shows here only after its message has run.
     */
    @Override
    public float getEffectsVolume() {
        return (mLeftVolume + mRightVolume) / 2f;
    }

    /**
     * Clamping and applying to running streams happen later in setVolumeImpl.
     */
    @Override
    public void setEffectsVolume(float volume) {
        Message msg = Message.obtain();
        msg.what = MSG_SET_VOLUME;
        Bundle data = new Bundle();
        data.putFloat(ARG_VOLUME,volume);
        msg.setData(data);
        musicHandler.sendMessage(msg);
    }

    /**
     * Pending play and resume messages are dropped so nothing restarts during teardown. After the
     * looper quits, the old thread handles no more messages; it is joined so a message it is still
     * handling ends before the pool and maps go. initData then builds a new pool, thread and
     * handler so this instance stays usable.
     */
    @Override
    public void end() {
        musicHandler.removeMessages(MSG_PLAY_MUSIC);
        musicHandler.removeMessages(MSG_RESUME_MUSIC);
        musicHandler.removeMessages(MSG_RESUME_ALL_MUSIC);
        // Quitting drops any messages still queued, including pending stops and unloads, and the
        // join below waits for the one being handled.
        thread.getLooper().quit();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag so the caller can still see it; teardown continues
            // without waiting further.
            Thread.currentThread().interrupt();
        }
        mSoundPool.release();
        mPathStreamIDsMap.clear();
        mPathSoundIDMap.clear();
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;

        // The new thread and handler replace the old ones, so handlers captured earlier are no
        // longer used.
        initData();
    }


    /**
     * Absolute paths load straight from the file system; other paths come from the expansion file
     * when Cocos2dxHelper reports one, otherwise from the app's assets.
     */
    private int createSoundIDFromAsset(final String path) {
        int soundID = INVALID_SOUND_ID;
        try {
            if (path.startsWith("/")) {
                soundID = mSoundPool.load(path, 0);
            } else {
                if (Cocos2dxHelper.getObbFile() != null) {
                    AssetFileDescriptor assetFileDescritor = Cocos2dxHelper.getObbFile().getAssetFileDescriptor(path);
                    soundID = mSoundPool.load(assetFileDescritor, 0);
                    assetFileDescritor.close();
                } else {
                    AssetFileDescriptor assetFileDescritor = mContext.getAssets().openFd(path);
                    soundID = mSoundPool.load(assetFileDescritor, 0);
                    assetFileDescritor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"createSoundIDFromAsset error path = " + path);
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        // A zero id from load and any exception both end as INVALID_SOUND_ID, so callers test one
        // value.
        if (soundID == 0) {
            soundID = INVALID_SOUND_ID;
        }
        return soundID;
    }

    /**
     * Returns min when value is below it and max when above, so clamp(1.4, 0, 1) is 1 and
     * clamp(-0.5, 0, 1) is 0.
     */
    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * autoPause pauses every active stream in the pool directly on the caller's thread, without
     * going through the message queue.
     */
    @Override
    public void onEnterBackground() {
        mSoundPool.autoPause();
    }

    /**
     * autoResume restarts only the streams that autoPause paused, leaving streams paused through
     * pauseEffect as they are.
     */
    @Override
    public void onEnterForeground() {
        mSoundPool.autoResume();
    }
}
