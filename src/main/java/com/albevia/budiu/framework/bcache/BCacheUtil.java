package com.albevia.budiu.framework.bcache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers of the cache: existence, deletion and the append-only log of files awaiting
 * deletion (one path a line).
 */
public class BCacheUtil {

	private BCacheUtil() {
	}

	public static boolean isFileExist(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * Deletes the file at path if there is one.
	 */
	public static void checkDelete(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Appends content as one line to the file, creating the file (and its folders) first.
	 */
	public static void appendMethodA(String fileName, String content) {
		BufferedWriter out = null;
		try {
			File file = new File(fileName);
			File parent = file.getParentFile();
			// mkdirs also creates any missing folders above parent.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// true opens the file for appending, so the lines already logged stay.
			out = new BufferedWriter(new FileWriter(file, true));
			out.write(content);
			out.newLine();
		} catch (IOException e) {
			// A failure is printed and not passed on; the caller cannot tell whether the line was
			// written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
