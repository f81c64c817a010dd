/*
 * Persists simple settings through one shared instance in one private Android SharedPreferences
 * file. The file is named by appdataname, which is Constants.APPNAME unless changed. init must run
 * first: until then every put does nothing and every get returns its default, or null, 0 or false
 * when no default is given. Each put commits at once. A HashMap is stored as Java-serialized bytes
 * encoded as Base64 text, and getMap reverses those steps.
 */
package com.albevia.budiu.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.upyun.block.api.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class AppData {
	public static final String TAG = AppData.class.getSimpleName();
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	/**
	 * Only init reads this, so a different name must be set before init to pick a different file.
	 */
	private String appdataname = Constants.APPNAME;
	/**
	 * Every accessor checks this flag so that spf and editor, which stay null until init, are
	 * never touched before then.
	 */
	private boolean isInit = false;

	private AppData() {

	}

	public String getAppdataname() {
		return appdataname;
	}

	public void setAppdataname(String appdataname) {
		this.appdataname = appdataname;
	}

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class.
	 */
	private static class SingletonContainer {
		private static AppData instance = new AppData();
	}

	public static AppData getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * This object is distinct from the one getInstance returns, so calling init on either one
	 * leaves the other uninitialised.
	 */
	static AppData instance = new AppData();

	/**
	 * 初始化
	 */
	public void init(Context context) {
		// A second call reopens the file under the current name and replaces both spf and editor.
		spf = context.getSharedPreferences(this.appdataname, Context.MODE_PRIVATE); // 获取Preferences
		editor = spf.edit(); // 获取编辑器
		isInit = true;
	}

	/** 存储 **/
	public void putString(String key, String value) {
		if (isInit) {
			editor.putString(key, value);
			// commit saves synchronously, so the write is finished before the method returns.
			editor.commit();
		}
	}

	public String getString(String key, String defaultvalue) {
		return isInit ? spf.getString(key, defaultvalue) : defaultvalue;
	}
	public String getString(String key) {
		return isInit ? spf.getString(key, null) : null;
	}

	public void putInt(String key, int value) {
		if (isInit) {
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public int getInt(String key, int defValue) {
		return isInit ? spf.getInt(key, defValue) : defValue;
	}
	public int getInt(String key) {
		return isInit ? spf.getInt(key, 0) : 0;
	}

	public void putLong(String key, long value) {
		if (isInit) {
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public long getLong(String key, long defValue) {
		return isInit ? spf.getLong(key, defValue) : defValue;
	}
	public long getLong(String key) {
		return isInit ? spf.getLong(key, 0) : 0;
	}

	public void putBoolean(String key, boolean value) {
		if (isInit) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public boolean getBoolean(String key) {
		return isInit ? spf.getBoolean(key, false) : false;
	}
	public boolean getBoolean(String key, boolean defValue) {
		return isInit ? spf.getBoolean(key, defValue) : defValue;
	}
	/** 将一个HashMap序列化后以Base64保存到Preferences中 **/
	public void putMap(String key, HashMap<String, Object> map) {
		if (isInit) {
			ByteArrayOutputStream toByte = new ByteArrayOutputStream();
			String payCityMapBase64 = null;
			try {
				ObjectOutputStream oos = new ObjectOutputStream(toByte);
				oos.writeObject(map);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Turns whatever bytes the stream holds into text so they fit in a string preference;
			// getMap decodes the same text.
			payCityMapBase64 = new String(Base64Coder.encode(toByte.toByteArray()));
			editor.putString(key, payCityMapBase64);
			editor.commit();
		}
	}
	/** 从Preferences中获得一个HashMap **/
	public HashMap<String, Object> getMap(String key) {
		HashMap<String, Object> map = null;
		if (isInit && spf.getString(key, null) != null) {
			// Skipped if nothing is stored under the key, since decode would receive null.
			byte[] base64Bytes = Base64Coder.decode(spf.getString(key, null));
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				try {
					map = (HashMap<String, Object>) ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when not initialised, when nothing is stored, or when the stored bytes cannot be read back as a map.
		return map;
	}

}
