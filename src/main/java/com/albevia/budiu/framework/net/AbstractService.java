/*
 * Shares one static AsyncHttpClient among all services and lets subclasses issue GETs through it,
 * with each call made under a static lock. Subclasses implement request(Params, ResultHandle), and
 * cancel() does nothing unless overridden.
 */
package com.albevia.budiu.framework.net;

import android.content.Context;

import com.albevia.budiu.framework.api.Params;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

public abstract class AbstractService implements NetworkService {

	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private static Object httpRequestLock  = new Object();
	
	static {
		// The library takes milliseconds, so requests time out after 10 s.
		asyncHttpClient.setTimeout(10000);
	}
	
	protected RequestHandle request(String URL, AsyncHttpResponseHandler responseHandler) {
		synchronized (httpRequestLock) {
			return asyncHttpClient.get(URL, responseHandler);
		}
	}

	protected RequestHandle request(Context context, String URL, ResponseHandlerInterface responseHandler) {
		synchronized (httpRequestLock) {
			return asyncHttpClient.get(context, URL, null, null, responseHandler);
		}
	}
	
	@Override
	public void cancel() {}
	
	public abstract void request(Params params, ResultHandle handle);
}
