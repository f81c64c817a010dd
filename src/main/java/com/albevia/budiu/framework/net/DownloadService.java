/*
 * Downloads a file from the res_url parameter and copies it to the path in the name_res_local_path
 * parameter. The request goes through AbstractService's context-aware GET. DownloadResponseHandler
 * builds on the library's file handler, which writes the body to its own file. It forwards
 * progress, copies the finished file, deletes the library's copy, and reports a localized success
 * or failure string as {"data": ...} to the ResultHandle.
 */
package com.albevia.budiu.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.albevia.budiu.R;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.FileUtil;
import com.google.gson.JsonObject;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.apache.http.Header;

public class DownloadService extends AbstractService {

	private static final String TAG = DownloadService.class.getSimpleName();

	private RequestHandle mRequestHandle;
	private String api_key;



	@Override
	public void request(Params params, final ResultHandle handle) {
		// Only the API key is checked. Unlike CommonService, the key is not looked up in
		// APIFactory, and a missing URL or path is passed on.
		if (params == null
				|| TextUtils.isEmpty(params.getAPIKey())) {
			String txt = String
					.format("Invalid Request%s",
							params == null
									|| TextUtils.isEmpty(params.getAPIKey()) ? ""
									: " " + params.getAPIKey());
			Log.d(TAG, txt);
			return;
		}

		api_key = params.getAPIKey();
		String URL = params.get("res_url");
		String txt = params.get("name_res_local_path");
		Log.d(TAG, String.format("Request %s with url : %s", api_key, URL));

		// Perform the request and save to path
		mRequestHandle = request(AppContext.getInstance().getContext(), URL,
				new DownloadResponseHandler(AppContext.getInstance()
						.getContext(), txt, handle));
	}

	@Override
	public void cancel() {
		Log.d(TAG,
				String.format("Cancelling handle%s", TextUtils.isEmpty(api_key) ? ""
						: " for " + api_key));
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}

	class DownloadResponseHandler extends FileAsyncHttpResponseHandler {
		private String mTargetPath;
		private ResultHandle mHandle;

		public DownloadResponseHandler(Context context, String path,
				ResultHandle handle) {
			super(context);
			this.mTargetPath = path;
			this.mHandle = handle;
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// A totalSize of zero or less logs -1. For example, 512 of 2048 bytes logs 25%.
			Log.v(TAG,
					String.format(
							"Progress %d from %d (%2.0f%%)",
							bytesWritten,
							totalSize,
							(totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100
									: -1));
			if (mHandle != null) {
				mHandle.netRequestProgress(bytesWritten, totalSize);
			}
		}

		/**
		 * A copied file is reported through netRequestSuccess; otherwise
		 * netRequestFailed is called.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, File response) {
			JsonObject result = new JsonObject();

			if (response != null && response.exists()) {
				FileUtil.copyFile(response.getAbsolutePath(), mTargetPath);
				// deleteTargetFile removes the library's downloaded file, leaving the copy at
				// mTargetPath.
				deleteTargetFile();
				result.addProperty("data", AppContext.getInstance()
						.getContext().getString(R.string.loading_sessfu));
				if (mHandle != null) {
					mHandle.netRequestSuccess(result.toString());
				} 
			} else {
				result.addProperty("data", AppContext.getInstance()
						.getContext().getString(R.string.loading_fail));
				if (mHandle != null) {
					mHandle.netRequestFailed(result.toString());
				}
			}
		}

		/**
		 * Any HTTP or transport failure reports the same localized failure string.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File errorResponse) {
			JsonObject result = new JsonObject();
			result.addProperty("data", AppContext.getInstance()
					.getContext().getString(R.string.loading_fail));
			if (mHandle != null) {
				mHandle.netRequestFailed(result.toString());
			}
		}
	}
}
