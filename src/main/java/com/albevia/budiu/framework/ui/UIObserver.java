/*
 * Routes messages published by UIObservable instances to their target views on one background
 * HandlerThread. Every registered observable notifies a single shared Observer, which posts the
 * Request as a WHAT_UPDATE message. The handler then reads msg_type and either one target id
 * (view_to) or an id array (views_to), and finds each target through UIControler, falling back to
 * ComponentControler by the same id. Handlers therefore run on that thread one message at a time,
 * not on the main thread.
 */
package com.albevia.budiu.framework.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.albevia.budiu.framework.io.Request;

import java.util.Observable;
import java.util.Observer;

public class UIObserver {
	
	public static final String TAG = UIObserver.class.getSimpleName();
	public static final int WHAT_UPDATE = 10000;
	boolean isrunning = false;
	private Looper mLooper;
	private Observer mObserver;
	
	private UIObserver() {
		
		HandlerThread m_HandlersThread = new HandlerThread("UIObserver");
		m_HandlersThread.start();
		// getLooper waits until the started thread has prepared its Looper, so the Handler below
		// can be built on it.
		mLooper = m_HandlersThread.getLooper();
		// msg_type 0 routes to viewHandle, 1 to netHandle
		Handler handler = new Handler(mLooper){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == WHAT_UPDATE && msg.obj != null) {
						Request rqt = (Request) msg.obj;
						int type = rqt.getIntExtra("msg_type", -1);
						int to = rqt.getIntExtra("view_to", -1);
						int[] to_views = rqt.getIntArrayExtra("views_to");
						// view_to takes precedence over views_to when both are set, and a single
						// target receives only type 0 messages.
						if(to != -1){
							if(type == 0){
								ViewInterface view = UIControler.getInstance().getViewByID(to);
								if(view != null){
									view.viewHandle(rqt);
								}else{
									UIObservableHandler fragment = ComponentControler.getInstance().getObservableByID(to);
									if(fragment != null){
										fragment.viewHandle(rqt);
									}
								}
							}
						}else if(to_views != null && to_views.length > 0){
						    ViewInterface view;
							for (int i = 0; i < to_views.length; i++) {
								view = UIControler.getInstance().getViewByID(to_views[i]);
								if(view != null){
									if(type == 0){
										view.viewHandle(rqt);
									}else if(type == 1){
										view.netHandle(rqt);
									}
								}else{
									UIObservableHandler fragment = ComponentControler.getInstance().getObservableByID(to_views[i]);
									if(fragment != null){
										if(type == 0){
											fragment.viewHandle(rqt);
										}else if(type == 1){
											fragment.netHandle(rqt);
										}
									}
								}
							}
						}
					}
				}
			}
		};
		
		mObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				
				// Runs on whichever thread called notifyObservers. The message queue moves
				// delivery onto the UIObserver thread.
				handler.sendMessage(handler.obtainMessage(UIObserver.WHAT_UPDATE, data));
			}
		};
	}
	
	static UIObserver getInstance(){
		
		return SingletonContainer.instance;
	}

    private static class SingletonContainer {
    	
    	private static UIObserver instance = new UIObserver();
    }	
	
	void addListener(Observable observable){
		
		if(observable != null){

			// Deleting first leaves exactly one registration even if addListener runs twice for
			// the same observable.
			observable.deleteObserver(mObserver);
			observable.addObserver(mObserver);

		}
	}
	
	void delListener(Observable observable){
		
		if(observable != null){
			
			observable.deleteObserver(mObserver);
		}
	}
}
