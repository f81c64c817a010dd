/*
 * Keeps BMemCacheable entries in a map by string key, with a key list that orders them and picks
 * which one to evict. put stores or refreshes an entry and reorders the list. Once the list holds
 * more than maxsize keys, put evicts one entry from the front or the back, as exchangeSit decides.
 * scount feeds isObeyKeep, which decides whether eviction skips live entries. put, get,
 * entryRemvoed and clearAllCache lock the instance; contains does not.
 */
package com.albevia.budiu.framework.bcache;

import java.util.ArrayList;
import java.util.HashMap;

public class BMemLruCache  {

	/**
	 * Raised in put only for a new key whose value is not memory-removed.
	 */
	protected int scount = 0;
	/**
	 * A put that makes the list hold maxsize+1 keys triggers one eviction.
	 */
	protected int maxsize = 0;

	protected HashMap<String, BMemCacheable> pools = null;
	protected ArrayList<String> queue= null;

	public BMemLruCache(int maxnum){
		maxsize = maxnum;
		queue = new ArrayList<String>();
		pools = new HashMap<String, BMemCacheable>();
	}

	public BMemLruCache(){
		// The default capacity is 20 keys.
		this(20);
	}

	/**
	 * While fewer than 8 entries have been counted, eviction takes only null or memory-removed
	 * entries; from 8 on, it takes the first entry it scans.
	 */
	protected boolean isObeyKeep(){
		if(scount < 8){
			return true;
		}
		return false;
	}

	public void put(String key,BMemCacheable value){
		synchronized(this){
			if(value != null){
				if(queue.contains(key)){	//already exists in queue
					// The flag is false because the key is already in the list; it moves only if
					// its old value matches the type and id test.
					exchangeSit(key,value,false);	//resit array
					pools.put(key, value);
				}else{
					if(!value.isMemRemoved())
						scount++;
					boolean flag = exchangeSit(key,value,true);	//resit array
					pools.put(key, value);
					// The evict direction comes from the reorder that ran just before it.
					if(queue.size() > maxsize){		//reach maxbound
						entryRemvoed(flag);
					}
				}
			}
		}
	}

	//moves entries of the same type with an id not lower than value's to the end of the queue;
	//flag = true : also appends key before them
	//returns true to evict from the front, false to evict from the back
	private boolean exchangeSit(String key,BMemCacheable value,boolean flag){
		boolean bb = true;
		boolean isSame = true;
		boolean isFirst = true;
		int size = queue.size();

		ArrayList<String> temp = new ArrayList<String>();

		BMemCacheable m = null;
		for(int i=0;i<size;i++){
			String k = queue.get(i);
			m = pools.get(k);
			if(m == null) continue;
			if(m.type == value.type && m.id >= value.id){
				temp.add(k);
			}
			if(isFirst && m.type != value.type){
				isFirst = false;
				isSame = false;
			}
		}
		// Example: 10 keys, all of value's type, and 6 with an id not lower than value's id. Then
		// 6 > 10/2, so the eviction runs from the back. If any entry has a different type, isSame
		// is false and the eviction runs from the front.
		if(temp.size() > queue.size()/2){
			bb = false;
		}
		if(!isSame){
			bb = true;
		}

		for(int i =0 ; i< temp.size() ; i++){
			queue.remove(temp.get(i));
		}
		if(flag){
			queue.add(key);
		}
		for(int i =0 ; i< temp.size() ; i++){
			queue.add(temp.get(i));
		}

		return bb;
	}

	public BMemCacheable get(String key,boolean bGet){
		synchronized(this)
		{
			BMemCacheable t = pools.get(key);
			return t;
		}
	}

	public boolean contains(String key){
		return pools.containsKey(key);
	}

	protected void entryRemvoed(boolean flag){
		synchronized(this){
			BMemCacheable value = null;
			String key = null;
			if(flag){
				// The front scan starts at the oldest position. Each call removes at most one
				// entry, and none if no entry qualifies.
				for(int i =0 ; i< queue.size() ; i++){
					key = queue.get(i);
					value = pools.get(key);
					if(value == null || value.isMemRemoved() || !isObeyKeep()){
						value.recycleBitmap(key);
						queue.remove(key);
						pools.remove(key);
						return;
					}				
				}
			}else{
				// The back scan starts at the last position, where the moved same-type entries now
				// sit.
				for(int i =queue.size()-1 ; i>=0 ; i--){
					key = queue.get(i);
					value = pools.get(key);
					if(value == null || value.isMemRemoved() || !isObeyKeep()){
						value.recycleBitmap(key);
						queue.remove(key);
						pools.remove(key);
						return;
					}				
				}
			}
			return;
		}
	}

	public void clearAllCache()
	{
		synchronized(this){
			if(queue!=null && queue.size() > 0){
				BMemCacheable value = null;
				for(int i=0;i<queue.size();i++){
					String key = queue.get(i);
					// Keys with no pool entry are skipped, and then the list and the map are both
					// emptied.
					if(key != null && pools.containsKey(key)){
						value = pools.get(key);
						value.recycleBitmap(key);
					}
				}
				queue.clear();
				pools.clear();
			}
			return;
		}
	}
}
