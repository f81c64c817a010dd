/*
 * Static wrapper around one Android Handler for posting, delaying, queue-jumping and removing
 * Runnables. init must run first, on a thread that has a Looper, because new Handler() binds to
 * the calling thread's Looper. Until init runs, every method calls through a null handler.
 */
package com.albevia.budiu.framework.ui;

import android.os.Handler;

public class UIHandler {

    static final String TAG = UIHandler.class.getSimpleName();
    private static Handler mHandler = null;

    private UIHandler() {
    	
    }
    
    public static void init(){
    	
    	mHandler = new Handler();
    }
    
    private static class SingletonContainer {
    	
    	private static UIHandler instance = new UIHandler();
    }

    public static UIHandler getInstance(){
    	
    	return SingletonContainer.instance;
    }

    public boolean post(Runnable r, int delay) {
        
        return mHandler.postDelayed(r, delay);
    }

    public boolean post(Runnable r) {

        return mHandler.post(r);
    }
    
    public boolean postAtFrontOfQueue(Runnable r){
    	
        return mHandler.postAtFrontOfQueue(r);
    }
    
    public void remove(Runnable r){

        mHandler.removeCallbacks(r);
    }
}
