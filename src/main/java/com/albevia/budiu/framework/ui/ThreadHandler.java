/*
 * Process-wide holder of an ExecutorService that runs submitted Runnables off the calling thread.
 * It is created lazily through a nested holder class. The pool starts as a cached thread pool and
 * can be swapped with setThreadPool.
 */
package com.albevia.budiu.framework.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHandler {
    
    public static final String TAG = ThreadHandler.class.getSimpleName();
    private ExecutorService threadPool = getDefaultThreadPool();

    public static ThreadHandler getInstance() {
	    	
	    return SingletonContainer.instance;
    }
    
    private static class SingletonContainer {
    	
        private static ThreadHandler instance = new ThreadHandler();
    }
    
    private ThreadHandler() {
 
    }
    
    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }
    
    public ExecutorService getThreadPool() {
        return threadPool;
    }
    
    protected ExecutorService getDefaultThreadPool() {
    	
        return Executors.newCachedThreadPool();
    }
    
    public void send(Runnable runnable) {
        // The returned Future is discarded, so an exception thrown by the runnable stays in that
        // Future and is not reported.
        threadPool.submit(runnable);
    }
}
