/*
 * A thread-safe registry mapping component ids to UIObservableHandler objects, held in one lazily
 * created instance.
 */
package com.albevia.budiu.framework.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件管理器
 * 
 * 
 */
public class ComponentControler {
	public static final String TAG = ComponentControler.class.getSimpleName();

	private ConcurrentHashMap<Integer, UIObservableHandler> mObservableMap;

	public static ComponentControler getInstance() {
		return SingletonContainer.instance;
	}

	private static class SingletonContainer {
		private static ComponentControler instance = new ComponentControler();
	}

	private ComponentControler() {
		mObservableMap = new ConcurrentHashMap<Integer, UIObservableHandler>();
	}

	//------------------ Observer Control Method ----------------
	/** 以组件ID为key，得到value */
	public UIObservableHandler getObservableByID(int id) {
		// Null for an id with no handler.
		UIObservableHandler ret = mObservableMap.get(id);
		return ret;
	}

	public void addUIObservable(int id, UIObservableHandler obj) {
		UIObservableHandler old_value = mObservableMap.get(id);
		// Adds or swaps the handler. replace only succeeds while the value is still old_value, so
		// a concurrent change leaves the map untouched. A null obj throws NullPointerException,
		// since ConcurrentHashMap rejects null values.
		if (old_value == null) {
			mObservableMap.putIfAbsent(id, obj);
		} else {
			mObservableMap.replace(id, old_value, obj);
		}
	}

	public void delUIObservable(int id) {
		mObservableMap.remove(id);
	}
}
