package com.albevia.budiu.framework.downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;

/**
 * The app's download manager. enqueue() starts a download over HTTP on a worker thread; query()
 * gives a cursor over the downloads (columns below) that is told, through its content observers,
 * whenever a download moves on. The downloads live as long as the process. The file of a
 * download is also published as Constants.DOWNLOAD_FILENAME.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public static final Uri CONTENT_URI = Uri.parse("content://com.albevia.budiu.downloads/my_downloads");

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_URI, COLUMN_MEDIA_TYPE,
			COLUMN_LOCAL_FILENAME, COLUMN_STATUS, COLUMN_TOTAL_SIZE_BYTES,
			COLUMN_BYTES_DOWNLOADED_SO_FAR };

	private static final int TIMEOUT_MS = 10000;
	private static final long PROGRESS_NOTIFY_MS = 500;

	/** Every download of the process, oldest first; guarded by itself. */
	private static final Map<Long, Download> sDownloads = new LinkedHashMap<Long, Download>();
	private static long sNextId = 1;

	private final ContentResolver mResolver;
	private final String mPackageName;
	private boolean mAccessAllDownloads = false;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/**
	 * With true, query() shows the downloads of every package, not only this one's.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	/**
	 * Starts a download and returns its id.
	 */
	public long enqueue(Request request) {
		Download download;
		synchronized (sDownloads) {
			download = new Download(sNextId++, request, mPackageName);
			sDownloads.put(download.id, download);
		}
		notifyChange();
		new DownloadThread(download).start();
		return download.id;
	}

	/**
	 * Cancels the downloads, deletes their files and forgets them. Returns how many there were.
	 */
	public int remove(long... ids) {
		int count = 0;
		synchronized (sDownloads) {
			for (long id : ids) {
				Download download = sDownloads.remove(id);
				if (download != null) {
					download.cancelled = true;
					if (download.file != null) {
						download.file.delete();
					}
					count++;
				}
			}
		}
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	/**
	 * The downloads the query asks for, newest first.
	 */
	public Cursor query(Query query) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		synchronized (sDownloads) {
			List<Download> list = new ArrayList<Download>(sDownloads.values());
			for (int i = list.size() - 1; i >= 0; i--) {
				Download download = list.get(i);
				if (!mAccessAllDownloads && !download.packageName.equals(mPackageName)) {
					continue;
				}
				if (query.mOnlyVisible && !download.visible) {
					continue;
				}
				cursor.addRow(new Object[] { download.id, download.uri.toString(),
						download.mimeType,
						download.file == null ? null : download.file.getAbsolutePath(),
						download.status, download.totalBytes, download.currentBytes });
			}
		}
		cursor.setNotificationUri(mResolver, CONTENT_URI);
		return cursor;
	}

	private void notifyChange() {
		mResolver.notifyChange(CONTENT_URI, null);
	}

	private static boolean isCurrent(Download download) {
		synchronized (sDownloads) {
			return sDownloads.get(download.id) == download && !download.cancelled;
		}
	}

	/**
	 * What to download and where to.
	 */
	public static class Request {
		private final Uri mUri;
		private File mDestinationDir;
		private String mDestinationName;
		private String mMimeType;
		private boolean mVisible = true;

		public Request(Uri uri) {
			mUri = uri;
		}

		/**
		 * The file goes to the public directory of that type (Environment.DIRECTORY_...), under
		 * subPath. A subPath ending in "/" names a directory: the file then keeps the name of the
		 * last segment of the URL.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			if (subPath == null || subPath.length() == 0 || subPath.endsWith("/")) {
				// the one-string constructor drops the slashes left over
				mDestinationDir = subPath == null ? dir : new File(dir.getPath() + "/" + subPath);
				mDestinationName = null;
			} else {
				File file = new File(dir, subPath);
				mDestinationDir = file.getParentFile();
				mDestinationName = file.getName();
			}
			return this;
		}

		public Request setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		public Request setVisibleInDownloadsUi(boolean visible) {
			mVisible = visible;
			return this;
		}
	}

	/**
	 * Which downloads query() returns.
	 */
	public static class Query {
		private boolean mOnlyVisible = false;

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyVisible = value;
			return this;
		}
	}

	private static final class Download {
		final long id;
		final Uri uri;
		final String mimeType;
		final boolean visible;
		final String packageName;
		final File destinationDir;
		final String destinationName;
		volatile File file;
		volatile int status = STATUS_PENDING;
		volatile long totalBytes = -1;
		volatile long currentBytes = 0;
		volatile boolean cancelled = false;

		Download(long id, Request request, String packageName) {
			this.id = id;
			this.uri = request.mUri;
			this.mimeType = request.mMimeType;
			this.visible = request.mVisible;
			this.packageName = packageName;
			this.destinationDir = request.mDestinationDir != null ? request.mDestinationDir
					: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String name = request.mDestinationName;
			if (name == null) {
				name = uri.getLastPathSegment();
			}
			if (name == null || name.length() == 0) {
				name = "download-" + id;
			}
			this.destinationName = name;
		}
	}

	private final class DownloadThread extends Thread {
		private final Download download;
		private long lastNotify = 0;

		DownloadThread(Download download) {
			super("download-" + download.id);
			this.download = download;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			File file = new File(download.destinationDir, download.destinationName);
			try {
				download.status = STATUS_RUNNING;
				notifyChange();
				conn = (HttpURLConnection) new URL(download.uri.toString()).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				download.totalBytes = conn.getContentLengthLong();

				download.destinationDir.mkdirs();
				download.file = file;
				Constants.putString(Constants.DOWNLOAD_FILENAME, file.getAbsolutePath());
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (!isCurrent(download)) {
						break;
					}
					out.write(buffer, 0, n);
					download.currentBytes += n;
					long now = SystemClock.uptimeMillis();
					if (now - lastNotify >= PROGRESS_NOTIFY_MS) {
						lastNotify = now;
						notifyChange();
					}
				}
				out.close();
				out = null;
				if (!isCurrent(download)) {
					file.delete();
					return;
				}
				if (download.totalBytes < 0) {
					download.totalBytes = download.currentBytes;
				}
				download.status = download.currentBytes == download.totalBytes
						? STATUS_SUCCESSFUL : STATUS_FAILED;
			} catch (IOException e) {
				Log.e(TAG, "download " + download.uri + ": " + e);
				download.status = STATUS_FAILED;
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (download.status == STATUS_FAILED && download.file != null) {
				download.file.delete();
			}
			notifyChange();
		}

		private void close(java.io.Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					Log.e(TAG, "close: " + e);
				}
			}
		}
	}
}
