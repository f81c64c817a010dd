package com.albevia.budiu.framework.utils;

import android.os.AsyncTask;

import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local picture (the cropped avatar) to the image store, in the background: an HTTP PUT
 * of the file's bytes to the store's host + remotePath, so that the file is served back at that
 * same address (the app reads avatars from "http://images.example" + path).
 * ServerUrl's setting (which points the app at the server stand-in) replaces the store's host.
 */
public class YouUpUploadTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = YouUpUploadTask.class.getSimpleName();

	/** Host of the image store; the avatars are read back from here + remote path. */
	private static final String IMAGE_HOST = "http://images.example";

	/** Told the remote path on success, null on failure (on the UI thread). */
	public interface UploadCallback {
		void onUploaded(String remotePath);
	}

	private final String localPath;
	private final String remotePath;
	private final UploadCallback callback;

	public YouUpUploadTask(String localPath, String remotePath, UploadCallback callback) {
		this.localPath = localPath;
		this.remotePath = remotePath;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = new File(localPath);
		// A missing file, or a directory, makes no request, and the callback gets null.
		if (!file.isFile()) {
			Log.e(TAG, "no file to upload: " + localPath);
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// remotePath is joined to the host with no separator added.
			conn = (HttpURLConnection) new URL(ServerUrl.of(IMAGE_HOST) + remotePath).openConnection();
			// Each limit is 10 s, for connecting and for each read. The total time of the upload
			// is not bounded.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			// The body streams without buffering. The declared length must match the bytes
			// written, and the int cast limits it to under 2 GB.
			conn.setFixedLengthStreamingMode((int) file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closing the body before getResponseCode completes the request.
			out.close();
			int code = conn.getResponseCode();
			// Any 2xx counts as stored, for example 200 or 201.
			if (code / 100 != 2) {
				Log.e(TAG, "upload " + remotePath + ": HTTP " + code);
				return null;
			}
			return remotePath;
		} catch (Exception e) {
			Log.e(TAG, "upload " + remotePath + ": " + e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				// nothing more to do
			}
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback != null) {
			// Runs on the UI thread. A null result stands for every kind of failure.
			callback.onUploaded(result);
		}
	}
}
