/*
 * Holds app-wide constants (preference and intent keys, request codes, message and action codes)
 * plus one in-memory key-value table that the static put and get methods share. The table lives in
 * a single lazily created instance and is not persisted, so its values last only as long as the
 * process. init fills it with screen width, height, density, density dpi and status bar height
 * taken from the given Context, and sets the three platform key fields. Numbers are stored in
 * their String form, which is why getInt and getFloat parse on the way out.
 */
package com.albevia.budiu.framework.config;

import android.content.Context;
import android.util.DisplayMetrics;

import com.albevia.budiu.framework.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Constants {
	private static final String TAG = Constants.class.getSimpleName();

	private Constants() {

	}

	/**
	 * Values here are either Strings, from putString, putInt and putFloat, or any object from
	 * putObject; the typed getters assume the String form.
	 */
	private HashMap<String, Object> maps = new HashMap<String, Object>();

	private static class SingletonContainer {
		private static Constants instance = new Constants();
	}

	/**
	 * Kept private so callers reach the table only through the static methods.
	 */
	private static Constants getOSVarTable() {
		return SingletonContainer.instance;
	}

	/**
	 * A put replaces any earlier value under the key, whatever its type was.
	 */
	public static void putString(String key, String value) {
		if (getOSVarTable().maps.containsKey(key)) {
			getOSVarTable().maps.remove(key);
		}
		getOSVarTable().maps.put(key, value);
	}

	/**
	 * 存值
	 * 
	 * @param key
	 * @param value
	 */
	public static void putInt(String key, int value) {
		if (getOSVarTable().maps.containsKey(key)) {
			getOSVarTable().maps.remove(key);
		}
		// Stored as text: putInt("k", 42) keeps "42", which getInt parses back to 42.
		getOSVarTable().maps.put(key, String.valueOf( value));
	}

	public static void putFloat(String key, float value) {
		if (getOSVarTable().maps.containsKey(key)) {
			getOSVarTable().maps.remove(key);
		}
		// putFloat(k, 1.5f) keeps "1.5"; getInt on that key then fails to parse and returns 0.
		getOSVarTable().maps.put(key, String.valueOf(value));
	}

	public static void putObject(String key, Object obj) {
		if (getOSVarTable().maps.containsKey(key)) {
			getOSVarTable().maps.remove(key);
		}
		// Objects go in unchanged; reading one back with getString or getFloat then throws
		// ClassCastException, while getInt returns 0.
		getOSVarTable().maps.put(key, obj);
	}

	/**
	 * 取值
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// Returns null for a missing key and throws ClassCastException when the stored value is
		// not a String.
		return (String) getOSVarTable().maps.get(key);
	}

	public static int getInt(String key) {
		int value=0;
		try {
			// A missing key (parseInt(null)), non-numeric text and a non-String value all land in
			// the catch and give 0; density, stored as text such as "2.0", also gives 0 here.
			value=Integer.parseInt( (String) getOSVarTable().maps.get(key)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static float getFloat(String key) {
		// There is no catch here, so a missing key or non-numeric text throws to the caller
		// instead of giving a default.
		return Float.parseFloat((String) getOSVarTable().maps.get(key));
	}

	/**
	 * The only getter that returns values stored with putObject as they are.
	 */
	public static Object getObject(String key) {
		return getOSVarTable().maps.get(key);
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// These fields are reassigned every time init runs, whatever they were set to in between.
		Constants.WX_APP_ID = "YOUR_WX_APP_ID";
		Constants.SINAWB_APP_KEY = "YOUR_SINAWB_APP_KEY";
		Constants.QQ_APP_ID = "YOUR_QQ_APP_ID";

		// 获取屏幕分辨率
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Kept as strings: a width of 1080 becomes "1080" and reads back with getInt, while a
		// density of 3.0 becomes "3.0" and must be read with getFloat.
		Constants.putString(Constants.SCREENWIDTH, String.valueOf(metric.widthPixels));
		Constants.putString(Constants.SCREENHEIGHT, String.valueOf(metric.heightPixels));
		Constants.putString(Constants.SCREENDENSITY, String.valueOf(metric.density));
		Constants.putString(Constants.SCREENDENSITYDPI, String.valueOf(metric.densityDpi));
		Log.i(TAG, "SCREENWIDTH >>> " + metric.widthPixels);
		Log.i(TAG, "SCREENHEIGHT >>> " + metric.heightPixels);
		Log.i(TAG, "SCREENDENSITY >>> " + metric.density);
		Log.i(TAG, "SCREENDENSITYDPI >>> " + metric.densityDpi);

		// 获取状态栏高度
		int statusBarHeight = 0;
		try {
			// The status bar height resource is looked up by reflection on the internal dimen
			// class: the public static field holds the resource id, and getDimensionPixelSize
			// turns that id into pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			// Any failure in the lookup leaves statusBarHeight at 0, so callers read 0 rather than
			// an error.
			e1.printStackTrace();
		}
		// putInt keeps the height as text like the screen values, so it is read back with getInt.
		Constants.putInt(STATUSBARHEIGHT, statusBarHeight);
	}

	/**
	 * Keys under which init stores display values in the in-memory table, not in
	 * SharedPreferences.
	 */
	public static final String SCREENWIDTH = "screenwidth";
	public static final String SCREENHEIGHT = "screenheight";
	public static final String SCREENDENSITY = "screendensity";
	public static final String SCREENDENSITYDPI = "screendensitydpi";
	public static final String STATUSBARHEIGHT = "statusbarheight";
	//是否开启log
	public static final boolean DEBUG = false;
	//是否体验版
	public static final boolean TEST = false;
	
	// 标示APP平台，android
	public static final String PLAT = "android";
	//当前的包名
	public static final String BUDIU_PACKAGE_NAME = "com.albevia.budiu";
	//应用Id
	public static final String APPNAME = "Budiu";
	/**
	 * Same text as APPNAME, which AppData also uses as its default preferences file name.
	 */
	public static final String PARTNER = APPNAME;
	// 推送Channel
	public static final String PUSH_CHANNELID = "push_channelid";
	public static final String PUSH_USERID = "push_userid";

	/****** 缓存用到key *********/
	public static final String USER_NICKNAME = "user_nickname"; // 用户昵称
	public static final String IS_MSG_RECEIVE = "is_message_receive"; // 系统消息接收
	public static final String IS_PHO_LOCATION_SHOW = "is_phone_location_show"; // 电话归属地显示
	public static final String IS_VOICE = "is_voice"; // 声音提示
	public static final String IS_VIBRATION = "is_vibration"; // 振动提醒
	public static final String DOWNLOAD_FILENAME = "download_filename"; // 下载的文件名

	// 其他平台的信息
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static String SINAWB_APP_KEY = "YOUR_SINAWB_APP_KEY";
	public static String SINAWB_REDIRECT_URL = "http://redirect.example";
	/**
	 * One comma-separated scope string built by concatenation, with no spaces between entries.
	 */
	public static String SINAWB_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write"; 
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";


	/**** 保存在缓存中账号和密码 的KEY**/
	public static final String LAST_USER_PHONE = "last_user_phone";
	public static final String LAST_USER_PASSWORD = "last_user_password";
	public static final String LAST_UPDATE_TIME = "last_update_prompt_time";
	
	public static final String USER_CDKEY = "user_cdkey";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_SAVE_PW = "user_save_pw";
	public static final String USER_UID = "user_uid";
	public static final String USER_PHONE = "user_phone";
	public static final String USER_INFO_ON_LOCAL = "user_info_on_local";

	public static final String USER_BABY_MAC = "user_baby_mac";
	
	public static final String COOPERATION_AD = "cooperation_ad";
	public static final String POID = "budiu";
	//又拍图片访问路径
	public static final String YP_HTTP = "http://andl-img.b0.upaiyun.com";
	
	public static final String JIFEN_SUM = "jifen_sum";//系统累计积分
	public static final String JIFEN_ACOUNT = "jifen_acount";//账户剩余积分
	public static final String BOTTOMBARHEIGHT = "bottombarheight";
	public static final String GUIDE_SAFE_FIRST = "guide_safe_first";//首次进入安全的引导页
	public static final String GUIDE_BLUETH_FIRST = "guide_blueth_first";//首次进入蓝牙的引导页
	public static final String GUIDE_HEALTH_FIRST = "guide_health_first";//首次进入健康的引导页
	
	public static final String APP_FIRST_LOGIN = "app_first_login"; //是否是软件第一次登陆
	
	/****** 标记操作 *******/
	public static final int FLAG_CHOOSE_PHOTO = 101;
	/**
	 * Flag codes run from 101 to 106 and do not overlap the request codes 1000 to 1002 defined
	 * further down.
	 */
	public static final int FLAG_CHOOSE_CAMERA = 102;
	public static final int FLAG_CHOOSE_RELATION = 103;
	public static final int FLAG_CHOOSE_CUR_BABY = 104;
	public static final int FLAG_BLUETOOTH_STOPSCAN = 105;
	public static final int FLAG_BLUETOOTH_CONNECT = 106;

	/** String 当前宝贝MAC **/
	public static final String CUR_BABY_MAC = "cur_baby_mac";
	/** 定义摘取宝宝头像值 **/
	public static final int CHANGE_AVATAR_REQUEST_CODE = 1001;
	/** 宝贝绑定成功时的当前宝贝MAC **/
	public static final String CUR_BIND_BABY_MAC = "cur_bind_baby_mac";
	public static final String CUR_HEALTH_DATE = "cur_health_date";
	public static final String CUR_HEALTH_START_DATE = "cur_health_start_date";
	public static final String HEALTH_DATE = "health_date";
	/** 标识通过体验用户认证的MAC **/
	public static final String EXPERIENCE_BABY_MAC = "experience_baby_mac";
	/** 用户登录以后当前用户信息 **/
	public static final String OBJ_CUR_USER_INFO = "obj_cur_user_info";
	/** 用户登录以后当前宝贝信息 **/
	public static final String OBJ_CUR_BABY_INFO = "obj_cur_baby_info";
	/** 用户登录以后当前宝贝健康信息 **/
	public static final String OBJ_CUR_BABY_HEALTHINFO = "obj_cur_baby_healthinfo";
	/** 用户登录以后当前宝贝健康信息单项 **/
	public static final String OBJ_CUR_BABY_HEALTHINFO_ITEM = "obj_cur_baby_healthinfo_item";
	/** thisBabyReation **/
	public static final String THIS_BABY_REATION = "this_baby_relation";
	/** 标识通过体验用户认证的 UID **/
	public static final String EXPERIENCE_USER_UID = "experience_user_uid";
	public static final String EXPERIENCE_USER_PID = "experience_user_pid";
	public static final int ZXING_ACT_FOR_DEVICE_BIND_REQUEST_CODE = 1000;
	/** 请求开启蓝牙返回数据 **/
	public static final int REQUEST_ENABLE_BLUETOOTH = 1002;

	/** HTTP 请求key **/
	public static final String WHAT_FROM = "what_from";
	public static final String NET_RESPONSE_RESULT = "net_response_result";
	public static final String NET_RESPONSE_TYPE = "net_response_type";
	public static final String NET_RESPONSE_API = "net_response_api";

	public static final String VIEW_FROM = "view_from";
	public static final String VIEW_TO = "view_to";
	public static final String VIEWS_TO = "views_to";

	/** View Action Keys **/
	public static final String VIEW_ACTION_TYPE = "view_action_type";
	/**
	 * Action codes stored under VIEW_ACTION_TYPE; the values are 0 and 2 to 13, and no action uses
	 * 1.
	 */
	public static final int VIEW_ACTION_GOTO = 0;
	public static final int VIEW_ACTION_MSG_DATA = 2;
	public static final int VIEW_ACTION_FINISH = 3;
	public static final int VIEW_ACTION_CLEAR = 4;
	public static final int VIEW_ACTION_UPDATE = 5;
	public static final int VIEW_ACTION_GOTO_TABPAGE = 6;
	public static final int VIEW_ACTION_COMEFROM = 7;
	public static final int VIEW_ACTION_MASKLAYER_ON = 8;
	public static final int VIEW_ACTION_MASKLAYER_OFF = 9;
	public static final int VIEW_ACTION_UPDATE_PHONE_LOC = 10;	//电话归属地更新
	public static final int VIEW_ACTION_SAFE_RESUME = 11;
	public static final int VIEW_ACTION_HEALTH_RESUME = 12;
	public static final int VIEW_ACTION_BACK = 13;
	public static final String VIEW_ACTION_RESULT = "view_action_result";
	public static final String VIEW_ACTION_RESULT1 = "view_action_result1";
	public static final String VIEW_ACTION_LOGIN = "view_action_login";
	public static final String VIEW_ACTION_MAIN = "view_action_main";
	public static final String VIEW_ACTION_MFLAG = "view_action_mflag"; // 主要描述跳转界面的标志

	/**
	 * MSG_TYPE_* and NET_RESPONSE_* codes both start at 0, so a bare int does not show which group
	 * it belongs to.
	 */
	public static final int MSG_TYPE_VIEW_ACTION = 0;
	public static final int MSG_TYPE_NET_ERSPONSE = 1;

	public static final String MSG_TYPE = "msg_type";

	public static final int NET_RESPONSE_SUCCESS = 0;
	public static final int NET_RESPONSE_FAILED = 1;
	public static final int NET_RESPONSE_PROGRESS = 2;

	/*** 根据VIEW_FROM分配key所带的数据 **/
	public static final String VIEW_ID_KEY = "view_id_key";
	public static final String APP_NEED_LOGIN = "app_need_login";

	/*** SCENE **/
	public static final String APP_SCENE_LOGIN = "app_scene_login";
	public static final String APP_SCENE_GUIDE = "app_scene_guide";
	public static final String APP_SCENE_MAIN = "app_scene_main";
	public static final String APP_RUN_SCENE = "app_run_scene";
	
	/**
	 * EVENT_TYPE is a key, while the four EVENT_* constants after it are mixed-case values rather
	 * than snake_case keys.
	 */
	public static final String EVENT_TYPE = "event_type";
	public static final String EVENT_FEEDBACK = "Feedback";
	public static final String EVENT_SHARE = "Share";
	public static final String EVENT_GETREAL = "GetReal";
	public static final String EVENT_FIRSTOPEN = "FirstOpen";
}
