/*
 * Serves 300 KiB of seeded random bytes from a local HTTP server and downloads them through the
 * app's DownloadManager into the public Downloads directory. Each download is followed by polling
 * its query cursor until the row reaches a final state. The test then checks the row's sizes and
 * media type, the file's bytes, the path stored in Constants, and that a cursor's content observer
 * was notified. A download of an unknown path must end failed and leave the first file in place.
 * Removing the first id must delete that file.
 */
package com.albevia.budiu.framework.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.albevia.budiu.framework.config.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

	private HttpServer server;
	/**
	 * This is 300 * 1024 = 307200 bytes. startServer fills it from Random(7), so every run serves
	 * the same content.
	 */
	private final byte[] apk = new byte[300 * 1024];

	@Before
	public void startServer() throws Exception {
		new Random(7).nextBytes(apk);
		// Port 0 lets the system choose a free port. download() reads the chosen port back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/app/budiu_2.1.apk");
				// Only the exact path /app/budiu_2.1.apk gets 200 with a fixed length. Any other
				// path gets 404, and the length -1 tells the JDK server to send no body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) out.write(apk);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private long download(DownloadManager manager, String path) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path));
		// The name given here is only "/", yet the test expects the file under the URL's last
		// segment, budiu_2.1.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
		request.setMimeType(MimeUtils.guessMimeTypeFromExtension("apk"));
		return manager.enqueue(request);
	}

	private static Cursor waitForEnd(DownloadManager manager, long id) throws Exception {
		// This runs up to 500 rounds of 10 ms. Each round idles the main looper, then scans a
		// fresh cursor for this id with status successful or failed. The matching cursor is
		// returned still open and positioned on its row, and the caller must close it. Cursors
		// that do not match are closed each round.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = manager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
			while (c.moveToNext()) {
				int status = c.getInt(c.getColumnIndexOrThrow("status"));
				if (c.getLong(c.getColumnIndexOrThrow("_id")) == id
						&& (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)) {
					return c;
				}
			}
			c.close();
			Thread.sleep(10);
		}
		throw new AssertionError("download did not end");
	}

	@Test
	public void downloadsTheFileAndTellsTheCursorsObservers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager manager = new DownloadManager(app.getContentResolver(), app.getPackageName());
		manager.setAccessAllDownloads(true);
		final int[] changes = { 0 };
		Cursor watched = manager.query(new DownloadManager.Query());
		// new Handler() binds to the test thread's main looper, so onChange runs only when that
		// looper is idled. That is why the test idles once more after waitForEnd, before the count
		// is read.
		watched.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});

		long id = download(manager, "/app/budiu_2.1.apk");
		Cursor c = waitForEnd(manager, id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadManager.STATUS_SUCCESSFUL, c.getInt(c.getColumnIndexOrThrow("status")));
		assertEquals(apk.length, c.getLong(c.getColumnIndexOrThrow("total_size")));
		assertEquals(apk.length, c.getLong(c.getColumnIndexOrThrow("bytes_so_far")));
		assertEquals("application/vnd.android.package-archive", c.getString(c.getColumnIndexOrThrow("media_type")));
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "budiu_2.1.apk");
		assertEquals(file.getAbsolutePath(), Constants.getString(Constants.DOWNLOAD_FILENAME));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue("observer told " + changes[0] + " times", changes[0] >= 2);
		watched.close();
		c.close();

		// a missing file fails and leaves no file behind
		long missing = download(manager, "/app/missing.apk");
		c = waitForEnd(manager, missing);
		assertEquals(DownloadManager.STATUS_FAILED, c.getInt(c.getColumnIndexOrThrow("status")));
		// The failed download uses the same directory but must not touch the file already saved.
		assertTrue(file.exists());
		c.close();

		// remove must report exactly one removed row and delete the file behind it.
		assertEquals(1, manager.remove(id));
		assertFalse(file.exists());
	}
}
