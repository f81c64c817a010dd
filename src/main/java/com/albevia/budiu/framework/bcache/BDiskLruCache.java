/*
 * Keeps a count-limited LRU index of cached image files. The queue holds keys from least to most
 * recently used, and the map holds their entries. Adding past maxsize evicts the oldest key and
 * deletes its file when the adapter allows. synchronize reads the pending-delete log at CACHEPATH,
 * deletes each listed file and resets the log to empty.
 */
package com.albevia.budiu.framework.bcache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BDiskLruCache {
	
	protected int maxsize = 0;
	/**
	 * The map and queue are kept to the same keys; put and entryRemvoed change both together.
	 */
	protected HashMap<String, BDiskCacheable> pools = null;
	protected ArrayList<String> queue = null;

	private ArrayList<String> uncachequeue = null;

	public BDiskLruCache(int maxnum) {
		this.maxsize = maxnum;
		this.queue = new ArrayList<String>();
		this.pools = new HashMap<String, BDiskCacheable>();
		this.uncachequeue = new ArrayList<String>();
	}
	
	public BDiskLruCache() {
		this(BCacheConstants.BCACHEDISK_DEFAULTNUM);//默认的
	}
	
	public void put(String key, BDiskCacheable value) {
		synchronized (this) {
			// An existing key moves to the tail and its value is replaced without checking the
			// limit, since the size is unchanged. For example, queue [a,b,c] with put(a) becomes
			// [b,c,a].
			if (queue.contains(key)) {//如果包含这个key
				int t = queue.indexOf(key);//获取位置
				queue.remove(t);//移除
				queue.add(key);//添加
				pools.put(key, value);
			} else {//否则加入新加项
				// A new key with a null value is ignored.
				if (value != null){					
					queue.add(key);
					pools.put(key, value);
					// One eviction per put is enough because each put adds at most one key. For
					// example, with maxsize 1000, the 1001st key evicts queue[0].
					if (queue.size() > maxsize) {//超出最大缓存了
						entryRemvoed();
					}
				}
			}
		}
	}

	/**
	 * With flag true, a found key moves to the most recent position; with flag false, the order is
	 * unchanged. Unknown keys return null, and lookups scan the queue linearly.
	 */
	public BDiskCacheable get(String key, boolean flag) {
		synchronized (this) {
			BDiskCacheable obj = null;
			int t = queue.indexOf(key);//获取位置
			//是否在获取完后，更改排列顺序。如果是应该查看是否包含这个key，如果包含则删除并添加至最后
			if (flag && t > -1) {//置于最近使用的
				queue.remove(t);
				queue.add(key);
			}
			obj = pools.get(key);//获取对应缓冲数据对象
			return obj;
		}
	}

	/**
	 * Drops the least recently used key from both structures. Its file is deleted only when
	 * isDiskRemoved is true, which includes the case where no adapter was set.
	 */
	protected void entryRemvoed() {//移除第一个数据，及第一个位置上数据对象，及同上边的key
		synchronized (this) {
			if (queue.size() > 0) {
				String key = queue.get(0);
				BDiskCacheable value = pools.get(key);
				if(value.isDiskRemoved()){
					value.deleteFile();
				}
				queue.remove(key);
				pools.remove(key);
			}
		}
	}
	
	
	private void addUnCacheQueue(BDiskCacheable value){
		if(value!=null && value.isDiskRemoved() && !uncachequeue.contains(value.getBitmappath())){
			uncachequeue.add(value.getBitmappath());
			BCacheUtil.appendMethodA(BCacheConstants.CACHEPATH,value.getBitmappath());//记录硬盘中的文件操作日志
		}
	}
	
	private void deleteCacheQueue(BDiskCacheable value){
		if(value!=null && uncachequeue.contains(value.getBitmappath())){
			uncachequeue.remove(value.getBitmappath());
			BCacheUtil.checkDelete(BCacheConstants.CACHEPATH);
			try {
				final File file = new File(BCacheConstants.CACHEPATH);
				if(!file.exists()){
					file.createNewFile();
				}
				BufferedWriter out = new BufferedWriter(new FileWriter(file,true));
				for(int i=0;i<uncachequeue.size();i++){
					out.write(uncachequeue.get(i));
					out.newLine();
				}
				out.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Runs only when the log exists, treating each line as a file path to delete. The list is then
	 * cleared and the log deleted and recreated empty. On IOException it stops, and the reader is
	 * closed in finally.
	 */
	public void synchronize(){
		final File file = new File(BCacheConstants.CACHEPATH);
		if(file.exists()){
			BufferedReader reader = null;//读取文件用的是字符流
			try {
				reader = new BufferedReader(new FileReader(file));// 文件流――>缓冲流
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {//向下一行前进，文件读取到末尾则返回null
					uncachequeue.add(tempString);
				}
				reader.close();
				if(uncachequeue.size() > 0){
					for(int i=0;i<uncachequeue.size();i++){
						BCacheUtil.checkDelete(uncachequeue.get(i));
					}
				}
				uncachequeue.clear();
				BCacheUtil.checkDelete(BCacheConstants.CACHEPATH);
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}
	
	
}
