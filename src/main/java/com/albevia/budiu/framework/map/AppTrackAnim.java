/*
 * Animates a marker along recorded runs. The constructor flattens each run into point nodes.
 * calculateDrawInfo turns the node at the cursor mCurNode into either a hold on a still point or a
 * straight segment to the next vertex of the same run. Each draw() call moves one step, reports
 * the position to the callback and sleeps to pace frames. mRunNodesLock guards the cursor and step
 * state that draw and play_track share, and mAnimThreadLock guards the thread reference, which
 * draw clears once the nodes run out.
 */
package com.albevia.budiu.framework.map;

import android.os.SystemClock;

import com.albevia.budiu.app.bean.LocusRun;

import java.util.ArrayList;

public class AppTrackAnim implements AppMapAnim{

    public interface TrackAnimCallback{
        void drawTrackAnim(int cur_step, int total_step, int run_id, Double[] cur_point);
    }

    /**
     * One flattened node. mRunId is the index of its source run in the constructor's list, and
     * mLatLng holds latitude first.
     */
    private class RunNodeInfo {
        public int mType;               // 0：静止点 1：轨迹点
        public int mTrackPointType;     // 0：起点 1：终点 -1：其他点
        public Double mLatLng[];
        public int mRunId;

        public RunNodeInfo(int type, int point_type, Double[] lat_lng, int run_id, int next_run_id) {
            mType = type;
            mTrackPointType = point_type;
            mLatLng = lat_lng;
            mRunId = run_id;
        }
    }

    /**
     * The draw speed also paces frames, since draw() aims for 1000/speed ms per step, about 66 ms
     * at 15.
     */
    public static final int ANIM_DRAW_SLOW = 15;	// 慢
    public static final int ANIM_DRAW_FAST = 30;	// 快
    public static final int ANIM_MOVE_SLOW = 100;	// 移动慢
    public static final int ANIM_DRAW_FASTEST = 50;	// 最快
    public static final int ANIM_MOVE_FAST = 200;	// 移动快

    /**
     * Integer division by the draw speed turns these into step counts. At ANIM_DRAW_SLOW (15) a
     * still point lasts 3000/15 = 200 steps and a segment lasts 1500/15 = 100. The draw speed must
     * be non-zero.
     */
    public static final int TIME_FOR_POINT = 3 * 1000;
    public static final int TIME_FOR_SEGMENT = 1500;

    public static final String TAG = AppTrackAnim.class.getSimpleName();

    private int mDrawSpeed;
    private ArrayList<RunNodeInfo> mRunNodes;
    /**
     * Index of the next node calculateDrawInfo will read.
     */
    private int mCurNode;

    private TrackAnimCallback mTrackAnimCallback;

    private Object mAnimThreadLock = new Object();
    private AppMapAnimThread mAnimThread;
    private Object mRunNodesLock = new Object();

    private Double mCurStartPoint[];
    private Double mCurEndPoint[];
    private int mCurDrawRunId;
    private Double mCurDrawPoint[];
    private double mCurStep;
    private double mTotalStep;

    public AppTrackAnim(TrackAnimCallback anim_cb, ArrayList<LocusRun> runs, int draw_speed, int move_speed) {
        mTrackAnimCallback = anim_cb;

        mRunNodes = new ArrayList<RunNodeInfo>();
        mDrawSpeed = draw_speed;
        if (runs != null) {
            for (int j = 0; j < runs.size(); j++) {
                String type = runs.get(j).type;
                // A still point stores one "lng,lat" pair, which is swapped into [lat, lng].
                if (type.equals("0"))// 静止
                {
                    String lng_lat = runs.get(j).lnglat;
                    String[] lat_lnt = lng_lat.split(",");
                    Double[] point = new Double[2];
                    point[0] = Double.parseDouble(lat_lnt[1]);
                    point[1] = Double.parseDouble(lat_lnt[0]);
                    mRunNodes.add(new RunNodeInfo(0, -1, point, j, 1));
                } else {
                    // A track stores ';'-separated "lng,lat" vertices. The first is tagged 0, the
                    // last 1 and the rest -1. A one-vertex track is tagged 0 because the first
                    // test wins.
                    String[] segments = runs.get(j).lnglat.split(";");
                    for (int i = 0; i < segments.length; i++) {
                        String[] lng_lat = segments[i].split(",");
                        int type2;
                        if ((i == 0)) {
                            type2 = 0;
                        } else if ((i + 1) == segments.length) {
                            type2 = 1;
                        } else {
                            type2 = -1;
                        }
                        mRunNodes.add(new RunNodeInfo(1, type2, new Double[]{Double.valueOf(Double.parseDouble(lng_lat[1])),
                                Double.valueOf(Double.parseDouble(lng_lat[0]))}, j, segments.length - i));
                    }
                }
            }
        }

        init();
    }

    /**
     * Loads the next hold or segment from the node at mCurNode and returns true only when no node
     * is left. A start or middle vertex pairs with the following vertex of the same run without
     * moving past it, so that vertex starts the next segment. For example, a track A(0) B(-1) C(1)
     * gives A→B, then B→C, and C is then skipped by the end-vertex branch.
     */
    private boolean calculateDrawInfo() {
        boolean draw_over = false;
        int runs_total = mRunNodes.size();
        if (mCurNode >= runs_total) {
            draw_over = true;
        } else {
            RunNodeInfo node_info = mRunNodes.get(mCurNode++);
            if (node_info.mType == 0) {
                mCurStartPoint = node_info.mLatLng;
                mCurEndPoint = null;
                mTotalStep = (double) (TIME_FOR_POINT / mDrawSpeed);
                mCurStep = 0;
                mCurDrawPoint = mCurStartPoint;
                mCurDrawRunId = node_info.mRunId;
            } else if (node_info.mTrackPointType == 1) {
                if (mCurNode >= runs_total) {
                    // Returns without touching the current fields, so the last point drawn stays
                    // in place.
                    return true;
                } else {
                    node_info = mRunNodes.get(mCurNode);
                    if (node_info.mType == 0) {
                        mCurStartPoint = node_info.mLatLng;
                        mCurEndPoint = null;
                        mTotalStep = (double)(TIME_FOR_POINT / mDrawSpeed);
                        mCurStep = 0;
                        mCurDrawPoint = mCurStartPoint;
                        mCurDrawRunId = node_info.mRunId;
                        mCurNode++;
                    } else if (node_info.mTrackPointType == 1) {
                        mCurStartPoint = node_info.mLatLng;
                        mCurEndPoint = null;
                        mTotalStep = (double) (TIME_FOR_SEGMENT / mDrawSpeed);
                        mCurStep = 0;
                        mCurDrawPoint = mCurStartPoint;
                        mCurDrawRunId = node_info.mRunId;
                    } else {
                        mCurStartPoint = node_info.mLatLng;
                        // A start vertex pairs with the next vertex. ++mCurNode reads that vertex
                        // and leaves it as the next segment's start; a one-vertex track holds on
                        // its only point.
                        if (++mCurNode >= runs_total || mRunNodes.get(mCurNode).mRunId != node_info.mRunId) {
                            mCurEndPoint = null;
                        } else {
                            node_info = mRunNodes.get(mCurNode);
                            mCurEndPoint = node_info.mLatLng;
                            double dis = Math.pow(mCurEndPoint[0] - mCurStartPoint[0], 2.0d) + Math.pow(mCurEndPoint[1] - mCurStartPoint[1], 2.0d);
                        }
                        mTotalStep = (double) (TIME_FOR_SEGMENT / mDrawSpeed);
                        mCurStep = 0;
                        mCurDrawPoint = mCurStartPoint;
                        mCurDrawRunId = node_info.mRunId;
                    }
                }
            } else {
                // A start or middle vertex. mCurNode already points past it, so the following node
                // is the candidate end and stays unconsumed.
                mCurStartPoint = node_info.mLatLng;
                if (mCurNode >= runs_total || mRunNodes.get(mCurNode).mRunId != node_info.mRunId) {
                    // A one-vertex track holds on its only point.
                    mCurEndPoint = null;
                } else {
                    node_info = mRunNodes.get(mCurNode);
                    mCurEndPoint = node_info.mLatLng;
                    double dis = Math.pow(mCurEndPoint[0] - mCurStartPoint[0], 2.0d) + Math.pow(mCurEndPoint[1] - mCurStartPoint[1], 2.0d);
                }
                mTotalStep = (double) (TIME_FOR_SEGMENT / mDrawSpeed);
                mCurStep = 0;
                mCurDrawPoint = mCurStartPoint;
                mCurDrawRunId = node_info.mRunId;
            }
        }
        return draw_over;
    }

    /**
     * Rewinds to the first node and creates the worker thread over this animation.
     */
    private void init() {
        mCurNode = 0;		// 从头开始画

        mAnimThread = new AppMapAnimThread(this);
    }

    /**
     * Restarts drawing at the first node of run_id, and an unknown id changes nothing. The thread
     * is paused while the cursor and segment are reset, then played again. If draw had already
     * cleared the thread, init builds a new one.
     */
    public void play_track(int run_id) {
        int node = -1;
        for(int i = 0; i < mRunNodes.size(); i++) {
            RunNodeInfo node_info = mRunNodes.get(i);
            if (node_info.mRunId == run_id) {
                node = i;
                break;
            }
        }

        if (node != -1) {
            synchronized(mAnimThreadLock) {
                if (mAnimThread == null) {
                    init();
                } else {
                    mAnimThread.pause();
                }
            }
            synchronized (mRunNodesLock) {
                mCurNode = node;
                calculateDrawInfo();
            }
            synchronized(mAnimThreadLock) {
                if (mAnimThread == null) {
                    init();
                } else {
                    mAnimThread.play();
                }
            }
        }
    }

    public void pause() {
        synchronized(mAnimThreadLock) {
            if (mAnimThread != null) {
                mAnimThread.pause();
            }
        }
    }

    public void resume() {
        synchronized(mAnimThreadLock) {
            if (mAnimThread != null) {
                mAnimThread.play();
            }
        }
    }

    /**
     * Stops the worker and drops it, so pause and resume do nothing until play_track builds a new
     * thread.
     */
    public void stop() {
        synchronized(mAnimThreadLock) {
            if (mAnimThread != null) {
                mAnimThread.stop_now();
                mAnimThread = null;
            }
        }
    }

    /**
     * With no thread, whether after stop or after draw ran out of nodes, both this and isStopped
     * report false.
     */
    public boolean isPaused() {
        synchronized(mAnimThreadLock) {
            return (mAnimThread == null) ? false : mAnimThread.isPaused();
        }
    }

    public boolean isStopped() {
        synchronized(mAnimThreadLock) {
            return (mAnimThread == null) ? false : mAnimThread.isStopped();
        }
    }

    public int getDrawRunId() {
        return mCurDrawRunId;
    }

    public Double[] getDrawPoint() {
        return mCurDrawPoint;
    }

    /**
     * Advances one frame: clamps the step, places the point, and once the step reaches the total
     * loads the next hold or segment instead of stepping. Returning true means the nodes are used
     * up, and the thread reference is then cleared.
     */
    @Override
    public boolean draw() {
        boolean draw_over = false;
        long time_begin = SystemClock.elapsedRealtime();

        synchronized (mRunNodesLock) {
            mCurStep = Math.min(mCurStep, mTotalStep);
            if (mCurEndPoint != null) {
                mCurDrawPoint = calculateDrawPoint(mCurStartPoint, mCurEndPoint, mCurStep, mTotalStep);
            } else {
                mCurDrawPoint = mCurStartPoint;	// 站立不动
            }

            // When the step hits the total, calculateDrawInfo overwrites mCurDrawPoint with the
            // next start, so this frame reports step 0 of the new segment rather than the finished
            // end point.
            if (mCurStep >= mTotalStep) {
                draw_over = calculateDrawInfo();
            } else {
                mCurStep ++;
            }
        }

        synchronized(mAnimThreadLock) {
            if (draw_over) {
                mAnimThread = null;
            }
        }

        // The callback runs outside both locks.
        if (mTrackAnimCallback != null) {
            mTrackAnimCallback.drawTrackAnim((int)mCurStep, (int)mTotalStep, mCurDrawRunId, mCurDrawPoint);
        }

        long time_dlt = SystemClock.elapsedRealtime() - time_begin;
        // Sleeps for the rest of the frame budget. At speed 30, a frame that took 5 ms sleeps 33 -
        // 5 = 28 ms. A remainder of 10 ms or less skips the sleep, and so does the final frame.
        long time_reest = 1000 / mDrawSpeed - time_dlt;
        if (!draw_over && time_reest > 10) {
            try {
                Thread.sleep(time_reest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return draw_over;
    }

    /**
     * Linear interpolation per coordinate: going from [30, 120] to [31, 121], step 25 of 50 gives
     * [30.5, 120.5].
     */
    private Double[] calculateDrawPoint(Double[] from, Double[] to, double cur_step, double total_step) {
        double tmpDisLat = to[0] - from[0];
        double tmpDisLng = to[1] - from[1];

        double tmpLat = from[0] + tmpDisLat * cur_step / total_step;
        double tmpLng = from[1] + tmpDisLng * cur_step / total_step;

        return new Double[] { tmpLat, tmpLng };
    }
}
