/*
 * Holds one process-wide fixed thread pool that runs image load tasks. The holder class creates
 * the instance on the first getInstance call, and the constructor sizes the pool. loadImage queues
 * work, and finsh shuts the pool down whatever its type argument.
 */
package com.albevia.budiu.framework.bcache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外部调用，获取一个唯一的请求线程处理接口
 */
public class BCImagePool {
	public static final String TAG = BCImagePool.class.getSimpleName();
	
	ExecutorService pool_image;
	public static final int POOL_IMAGE_SIZE = 4;//只是一个系数
	
	
	private static class SingletonContainer {
        private static BCImagePool instance = new BCImagePool();
    }
	
	//获取该图片加载线程池的唯一接口
	public static BCImagePool getInstance() {
		return SingletonContainer.instance;
	}
	//初始化线程池
	private BCImagePool() {
		init();
    }
	/**
	 * 初始化线程池
	 */
	public void init() {
		int cpuNums = Runtime.getRuntime().availableProcessors();
		// The pool has processors times four threads, so a four-core device runs 16 load tasks at
		// once.
		pool_image = Executors.newFixedThreadPool(cpuNums * POOL_IMAGE_SIZE);
	}
	
	/**
	 * 提交请求图片线程
	 */
	public void loadImage(Runnable r) {
		pool_image.execute(r);
	}
	
	/**
	 * 停止线程池中所有的线程
	 */
	public void finsh(int type) {
		pool_image.shutdownNow();
	}
}
