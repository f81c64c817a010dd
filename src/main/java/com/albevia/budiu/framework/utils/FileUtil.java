package com.albevia.budiu.framework.utils;

import android.content.res.AssetManager;

import com.albevia.budiu.framework.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file helpers: folders, text files in UTF-8, copies of files and of assets.
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * Creates the folder with any missing parents; true when it exists afterwards.
	 */
	public static boolean mkdirs(String path) {
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists. A plain file at the path gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Copies an asset to destPath, replacing what was there. False when the asset cannot be
	 * read or the file cannot be written.
	 */
	public static boolean readAssetFile(AssetManager am, String assetName, String destPath) {
		InputStream in = null;
		try {
			in = am.open(assetName);
			// writeStream closes only its own output; the input is closed below.
			return writeStream(in, destPath);
		} catch (IOException e) {
			Log.e(TAG, "readAssetFile " + assetName + ": " + e);
			return false;
		} finally {
			// close skips null, so a failed open needs no check here.
			close(in);
		}
	}

	/**
	 * Copies the file at srcPath to destPath, replacing what was there.
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		InputStream in = null;
		try {
			in = new FileInputStream(srcPath);
			return writeStream(in, destPath);
		} catch (IOException e) {
			Log.e(TAG, "copyFile " + srcPath + ": " + e);
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the text to the file in UTF-8, replacing what was there.
	 */
	public static boolean writeFile(String path, String content) {
		OutputStream out = null;
		try {
			// This truncates an existing file. A missing parent folder makes it throw, and the
			// method returns false.
			out = new FileOutputStream(path);
			// content must not be null.
			out.write(content.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile " + path + ": " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// Decoding only after every byte is read keeps a multi-byte character whole when a
			// buffer boundary splits it.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "readFile " + path + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Write errors are thrown to the caller, which logs them. A failure part way leaves a partial
	 * file at destPath.
	 */
	private static boolean writeStream(InputStream in, String destPath) throws IOException {
		OutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} finally {
			close(out);
		}
	}

	/**
	 * Close errors are only printed; the caller's result stands.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
