/*
 * A process-wide Observable that forwards request data to its observers. The single instance
 * registers itself with UIObserver when it is created, and updateNetData tags a Request with
 * routing extras before notifying.
 */
package com.albevia.budiu.framework.ui;

import com.albevia.budiu.framework.io.Request;

import java.util.Observable;

/**
 * 数据处理的被观察对象
 * 
 */

public class CommonObservable extends Observable {
	/**
	 * 单实例
	 */
	public static CommonObservable getInstance() {
		return SingletonContainer.instance;
	}

	private static class SingletonContainer {
		/**
		 * Created when SingletonContainer is first loaded, on the first getInstance call; class
		 * initialization makes this happen once.
		 */
		private static CommonObservable instance = new CommonObservable();
	}

	private CommonObservable() {
		registObserver();

	}

	/**
	 * 注册网络监听
	 */
	void registObserver() {
		UIObserver.getInstance().addListener(this);
	}

	// --------------------------------------------------------- 释放资源
	/**
	 * 取消网络监听
	 */
	void unregistObserver() {
		deleteObservers();
	}

	/** 更新网络数据 */
	public void updateNetData(int component_id, int[] views_to, Request data) {
		// 先检查请求的正确性
		boolean check_request = (views_to != null && views_to.length > 0
				&& data != null);
		if (check_request) {
			data.putExtra("msg_type", 1);
			data.putExtra("what_from", component_id);
			data.putExtra("views_to", views_to);
			// setChanged must come first, because without it notifyObservers does nothing.
			setChanged();
			notifyObservers(data);
		}
	}
}
