/*
 * Runs a GET for an API key and turns the JSON reply into a {"data": ...} string for the
 * ResultHandle. The key must map to a base URL in APIFactory, and the query string comes from
 * Params. A reply whose error_code is "0" sends its data to netRequestSuccess, and any other reply
 * sends its error_msg to netRequestFailed. Parse errors and network failures send a fixed message
 * to netRequestFailed.
 */
package com.albevia.budiu.framework.net;

import android.text.TextUtils;

import com.albevia.budiu.framework.api.APIFactory;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.log.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

public class CommonService extends AbstractService {

	private static final String TAG = CommonService.class.getSimpleName();

	private RequestHandle mRequestHandle;
	private String api_key;
	
	@Override
	public void request(Params params, final ResultHandle handle) {
		// An invalid request is only logged, and the handle is never called.
		if (params == null || TextUtils.isEmpty(params.getAPIKey())
				|| TextUtils.isEmpty(APIFactory.getAPI(params.getAPIKey()))) {
			String txt = String.format("Invalid Request%s", params == null || TextUtils.isEmpty(params.getAPIKey()) ? "" : " " + params.getAPIKey());
			Log.d(TAG, txt);
			return;
		}
		
		api_key = params.getAPIKey();
		
		String URL = params.getUrlWithQueryString(APIFactory.getAPI(api_key));
		
		Log.d(TAG, String.format("Request %s with url : %s", api_key, URL));
		
		// Each call replaces the stored handle, so cancel() only reaches the latest request.
		mRequestHandle = request(URL, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
				boolean success = false;
				JsonObject result = new JsonObject();
				try {
					// Decodes the body with the platform default charset.
					String response = new String(arg2);
					Log.d(TAG, String.format("%s onSuccess response : %s", api_key, response));
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(response);
					// A missing error_code throws a NullPointerException, and a non-object reply
					// throws in the else branch; both land in the catch. For example,
					// {"error_code":0,"data":[1]} reports {"data":[1]}.
					if(element.isJsonObject()
							&& "0".equals(element.getAsJsonObject().get("error_code").getAsString())) {
						success = true;
						result.add("data", element.getAsJsonObject().get("data"));
					} else {
						result.add("data", element.getAsJsonObject().get("error_msg"));
					}
				} catch (Exception e) {
					Log.e(TAG, "解析失败", e);
					result.addProperty("data", new String("解析失败"));
				}
				if (handle != null) {
					if (success) {
						handle.netRequestSuccess(result.toString());
					} else {
						handle.netRequestFailed(result.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e(TAG, "网络请求失败 StatusCode : " + statusCode
						+ (arg2 == null ? "" : (" body : " + new String(arg2))), arg3);
				
				JsonObject result = new JsonObject();
				
				result.addProperty("data", new String("网络错误"));
				
				if (handle != null) {
					handle.netRequestFailed(result.toString());
				}
			}
		});
	}
	
	@Override
	public void cancel() {
		Log.d(TAG, String.format("Cancelling handle%s", TextUtils.isEmpty(api_key) ? "" : " for "+api_key));
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}
}
