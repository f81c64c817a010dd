/*
 * Defines the shared state machine and listener plumbing for players. Subclasses implement the
 * playback methods and report progress through setPlayState, which notifies the state listener
 * only on a real change. The query helpers read the same locked state. fade ramps the volume
 * through the subclass's setVolume.
 */
package com.albevia.budiu.framework.player;

public abstract class BasePlayer {

    /**
     * These codes are passed as the "what" argument of OnInfoListener.onInfo, with the value in
     * "extra".
     */
    public static final int MEDIA_INFO_LOG = 0; // print log
    public static final int MEDIA_INFO_BITRATE = 1; // bitrate
    public static final int MEDIA_INFO_DURATION = 2; // duration
    public static final int MEDIA_INFO_CHANNEL = 3; // channel count
    public static final int MEDIA_INFO_SAMPLERATE = 4; // samplerate
    public static final int MEDIA_INFO_SAMPLEPERFRAME = 5; // sample per frame

    /**
     * The numeric order matters. isPrepared treats every state from STATE_PREPARED upward,
     * including paused, playing and completed, as prepared.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;

    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer mp);
    }

    public interface OnErrorListener {

        /**
         * AudioPlayer reports errors here and does not use the returned value.
         */
        boolean onError(BasePlayer mp, int what, String extra);

        void onErrorDetail(BasePlayer mp, int what, String extra);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BasePlayer mp);
    }

    public interface OnInfoListener {
        void onInfo(BasePlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(BasePlayer mp, int percent);
    }

    /**
     * Guards only mPlayState. Listener fields are read and written without it.
     */
    private final Object mPlayStateLock = new Object();
    private int mPlayState = STATE_STOPPED;
    protected boolean mAutoPlay = true;

    protected OnPreparedListener mOnPreparedListener = null;
    protected OnCompletionListener mOnCompletionListener = null;
    protected OnErrorListener mOnErrorListener = null;
    protected OnStateChangedListener mOnStateChangedListener = null;
    protected OnInfoListener mOnInfoListener = null;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener = null;

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVolume();

    public abstract void pause();

    public abstract boolean play(String url);

    public abstract boolean playAsync(String url);

    public abstract void release();

    public abstract void reset();

    public abstract void resume();

    public abstract void seekTo(int msec);

    public abstract void setLooping(boolean loop);

    public abstract void setMute(boolean is_mute);

    public abstract void setVolume(float pre_volume, float next_volume);

    public void setAutoPlay(boolean auto) {
        mAutoPlay = auto;
    }

    public void stop() {
        reset();
    }

    public int getPlayState() {
        synchronized (mPlayStateLock) {
            return mPlayState;
        }
    }

    /**
     * The swap happens under the lock, but the listener is called outside it. Setting
     * STATE_PLAYING twice in a row notifies only once.
     */
    public void setPlayState(int playState) {
        int ps;
        synchronized (mPlayStateLock) {
            ps = mPlayState;
            mPlayState = playState;
        }
        if (ps != playState)
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(this);
            }
    }

    public boolean isPlaying() {
        return getPlayState() == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return getPlayState() == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return getPlayState() >= STATE_PREPARED;
    }

    /**
     * PlayThread in AudioPlayer polls this to decide when to stop writing audio.
     */
    public boolean isPaused() {
        return getPlayState() == STATE_PAUSED;
    }

    /**
     * STATE_COMPLETED counts as stopped, which ends the worker loops in AudioPlayer after
     * completion.
     */
    public boolean isStopped() {
        return getPlayState() == STATE_STOPPED || getPlayState() == STATE_COMPLETED;
    }

    public boolean isComplete() {
        return getPlayState() == STATE_COMPLETED;
    }

    /**
     * When the player is not playing, the target volume is applied at once with no ramp.
     */
    public void fade(float from, float to) {
        if (!isPlaying()) {
            setVolume(to, to);
            return;
        }

        float total = to - from;
        // For a change under 0.01, the method returns without calling setVolume at all.
        if (Math.abs(total) < 0.01f)
            return;

        // Sleeps shrink by cnt*10 each time: 50, 40, 20 ms, then the sleep reaches zero. Only
        // three steps run, so the target volume is applied once the ramp ends.
        float current = from;
        // Each step adds a fifth of the range. For example, a fade from 0 to 1 sets 0.2, 0.4 and
        // 0.6, and then the final call sets 1.
        float slot = total / 5;
        long sleep = 50;
        int cnt = 0;
        while (cnt < 5 && sleep > 0) {
            current += slot;
            setVolume(current, current);
            try {
                Thread.sleep(sleep);
                cnt++;
                sleep -= cnt * 10;
            } catch (InterruptedException e) {
                break;
            }
        }
        setVolume(to, to);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
}
