/*
 * Plays a track animation on its own thread by calling AppMapAnim.draw about every 20 ms until
 * draw returns true. The thread starts in the constructor but stays paused, polling every 100 ms,
 * until play(); the caller and the thread share only the volatile flags.
 */
package com.albevia.budiu.framework.map;

import com.albevia.budiu.framework.log.Log;

/**
 * 类说明： 地图轨迹播放动画 线程
 */
public class AppMapAnimThread extends Thread {

    public static final String TAG = AppMapAnimThread.class.getSimpleName();

    private AppMapAnim mMapAnim;

    private volatile boolean      isPlaying   = false;
    private volatile boolean      isStop      = false;
    private volatile boolean      mPlayOver   = false;

    public AppMapAnimThread(AppMapAnim mapAnim) {
        this.mMapAnim = mapAnim;
        this.setName("track_play_thread");
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (!mPlayOver && !isStopped()) {
            // This pause loop never looks at isStop, which is why stop_now also sets isPlaying to
            // true.
            while (isPaused()) {
                try {
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (null != mMapAnim) {
                mPlayOver = mMapAnim.draw();
            }

            try {
                sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        isPlaying = false;
        isStop = true;
    }

    public void play() {
        isPlaying = true;
    }

    public void pause() {
        isPlaying = false;
    }

    /**
     * interrupt cuts short any sleep, and join blocks the caller until run has exited.
     */
    public void stop_now() {
        isPlaying = true;
        isStop = true;
        if (isAlive()) {
            try {
                interrupt();
                join();
            } catch (InterruptedException e) {
                Log.printStackTrace(e);
            }
        }
    }

    public boolean isPaused() {
        return !isPlaying;
    }

    public boolean isStopped() {
        return isStop;
    }

}
