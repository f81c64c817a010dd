/*
 * Debug logger that sends each message to Android logcat and appends it, with a millisecond
 * timestamp, to a per-day text file on external storage. The level methods (v, i, d, w, e) and
 * printStackTrace first check isDebug(), which always returns false, so as shown they do nothing.
 * When enabled, a call goes to android.util.Log, then to logToLocal, which gets the storage root
 * from getSDPath, picks or creates the day's file with getLogFile and appends one line. Exceptions
 * and errors raised inside a level method are handed to printStackTrace, which catches whatever it
 * throws itself.
 */
package com.albevia.budiu.framework.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类说明： 日志打印
 */
public class Log {
    /**
     * Tag used by the single-argument level methods and by printStackTrace; since it is static,
     * setTAG changes it for every later call in the process.
     */
    private static String TAG = "BudiuLog";

    /**
     * Fixed to false, which gates every level method and printStackTrace, and also stops
     * logToLocal just before it touches the file.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * 打印堆栈里的异常日志
     */
    public static void printStackTrace(Throwable t) {
        // A null throwable is ignored; otherwise the trace goes to standard error and then,
        // prefixed with the current TAG, to the day's file.
        if (isDebug() && t != null) {
            try {
                t.printStackTrace();
                logToLocal(TAG + " " + android.util.Log.getStackTraceString(t));
            } catch (IllegalArgumentException e) {
            } catch (Exception | Error e1) {
            }
        }
    }

    /**
     * The single-argument variants log under the shared TAG and, unlike the tag variants below, do
     * not skip a null message.
     */
    public static void v(String msg) {
        if (isDebug()) {
            try {
                android.util.Log.v(TAG, msg);
                logToLocal(TAG + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void i(String msg) {
        if (isDebug()) {
            try {
                android.util.Log.i(TAG, msg);
                logToLocal(TAG + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void d(String msg) {
        if (isDebug()) {
            try {
                android.util.Log.d(TAG, msg);
                logToLocal(TAG + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void w(String msg) {
        if (isDebug()) {
            try {
                android.util.Log.w(TAG, msg);
                logToLocal(TAG + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void e(String msg) {
        if (isDebug()) {
            try {
                android.util.Log.e(TAG, msg);
                logToLocal(TAG + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * The tag variants skip a null message entirely; the file line is the tag, one space, then the
     * message.
     */
    public static void v(String tag, String msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.v(tag, msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.i(tag, msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }
    
    /**
     * Accepts any object; the string concatenation turns it into text through its toString, so an
     * Integer 42 is logged as "42".
     */
    public static void i(String tag, Object msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.i(tag, "" + msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.d(tag, msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.w(tag, msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.e(tag, msg);
                logToLocal(tag + " " + msg);
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * The file copy puts the throwable's stack trace text after the message, separated by a space.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug() && msg != null) {
            try {
                android.util.Log.e(tag, msg, tr);
                logToLocal(tag + " " + msg + " " + android.util.Log.getStackTraceString(tr));
            } catch (Exception t) {
                Log.printStackTrace(t);
            } catch (Error e) {
                Log.printStackTrace(e);
            }
        }
    }

	public static String getTAG() {
		return TAG;
	}

	public static void setTAG(String tAG) {
		TAG = tAG;
	}
    
    /**
     * Synchronized on the class so that two threads appending at the same moment cannot interleave
     * their lines in the day's file.
     */
    public static synchronized void logToLocal(String log) {
    	
    	// Runs before any check, so this echo to standard output happens even when nothing reaches
    	// the file.
    	System.out.println("logToLocal, log:" + log);
    	String path = getSDPath();
    	// getSDPath returns null when external storage is not mounted, and then nothing is
    	// written.
    	if (TextUtils.isEmpty(path)) {
    		return;
    	}
    	// An empty or null message is dropped without creating the file.
    	if (TextUtils.isEmpty(log)) {
    		return;
    	}
    	// Checked again because logToLocal is public and can be called directly, not only from the
    	// level methods.
    	if (!isDebug()) {
    		return;
    	}
    	
    	// Null when the log directory or the day's file could not be created.
    	File file = getLogFile(path);
    	if (file == null) {
    		return;
    	}
    	System.out.println("logToLocal, file:" + file.getAbsolutePath());
		BufferedWriter out = null;
		try {
			// Opened in append mode and closed after every call, so each message is written out at
			// once and the day's earlier lines are kept.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true)));
			// Pattern letters become the time, while non-letter characters such as "===> " are
			// copied literally, so a line reads date, time, milliseconds, the arrow, then the
			// message.
			out.write(formatData("yyyy-MM-dd HH:mm:ss SSS ===> ", System.currentTimeMillis()));
			out.write(log+"\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
    }
    
	/**
	 * Builds <storage root>/Budiu/log/<yyyy-MM-dd>.txt for today, creating the directory tree and
	 * the file when missing, and returns null if either step fails.
	 */
	private static File getLogFile(String path) {

		File file = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String logDate = formatter.format(curDate);

		File logDir = new File(path + File.separator + "Budiu/log/");
		// exists() is tried first, so mkdirs runs only when the directory is absent; a false from
		// mkdirs leaves file null.
		if (logDir.exists() || logDir.mkdirs()) {

			File logFile = new File(logDir.getAbsolutePath() + File.separator + logDate + ".txt");
			if (logFile.exists()) {
				file = logFile;
			} else {
				boolean ret = false;
				try {
					ret = logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A false result or an IOException leaves file null, so the caller skips the
				// write.
				if (ret) {
					file = logFile;
				}
			}

		}

		return file;
	}

	/**
	 * 获取手机SD卡目录
	 */
	public static String getSDPath() {
		// Returns the external storage root only in the MEDIA_MOUNTED state; any other state, such
		// as read-only, yields null.
		String path = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}

	/**
	 * Creates a new SimpleDateFormat on each call, so concurrent callers share no formatter; a
	 * timestamp of zero or below gives "", for example formatData("yyyy-MM-dd", 0).
	 */
	public static String formatData(String dataFormat, long timeStamp) {

		if (timeStamp <= 0) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
		return formatter.format(new Date(timeStamp));
	}
}
