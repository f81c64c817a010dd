/*
 * Builds the parameter sets the client sends to its server API, one static factory per remote
 * call. Each factory creates a Params tagged with an API key through setAPIKey and passes it
 * through addCommonParams, which adds the client version, system version, partner and a timestamp
 * in seconds. It then puts the call's own fields and finally a signature from
 * JniInterface.getEncData over Params.getParamSortString(), stored under "_sign". The three
 * version and partner strings are static state shared by every builder and set by init, so init
 * has to run before the builders for real values to reach requests.
 */
package com.albevia.budiu.framework.api;

import com.albevia.budiu.framework.utils.JniInterface;
import com.albevia.budiu.framework.utils.MD5Utils;

/**
 * All members are static, so the process holds one copy of the version and partner values, and
 * every builder reads whatever init stored last.
 */
public class APIParams {
	private static final String TAG = APIParams.class.getSimpleName();

	/**
	 * Sent under "cver" by addCommonParams in every signed request; only init assigns it.
	 */
	private static String clientVersion = "";
	/**
	 * Sent under "sysver" by addCommonParams; like clientVersion, it keeps its initial value until
	 * init runs.
	 */
	private static String systemVersion = "";
	/**
	 * Sent under "partner" by addCommonParams; only init assigns it.
	 */
	private static String partner = "";

	// 字段类中的参数
	private static final String NAME_CHANNEL_ID = "channel_id";
	/**
	 * Wire key names used as Params keys. Account identifiers go under "uid" or "pid", while
	 * getBindPusherParam puts the push id under "user_id" and the push channel under "channel_id".
	 */
	private static final String NAME_USER_ID = "user_id";
	private static final String NAME_MAC = "mac";
	private static final String NAME_UID = "uid";

	private static final String NAME_SERNO = "serno";
	private static final String NAME_PID = "pid";
	private static final String NAME_CLIENT = "client";
	private static final String NAME_PASSWORD = "password";
	private static final String NAME_NICKNAME = "nickname";
	private static final String NAME_NAME = "name";

	private static final String NAME_START = "start";
	private static final String NAME_END = "end";
	private static final String NAME_MSGID = "msgid";
	private static final String NAME_ROLE = "role";
	private static final String NAME_GENDER = "gender";
	private static final String NAME_BABYHICON = "baby_icon";
	private static final String NAME_BIRTHDAY = "birthday";

	private static final String NAME_VERCODE = "vercode";
	private static final String NAME_CVER = "cver";
	private static final String NAME_SYSVER = "sysver";
	private static final String NAME_START_TM = "start_tm";
	private static final String NAME_PARTNER = "partner";
	private static final String NAME_FENCE_ID = "fence_id";
	private static final String NAME_FENCE_NAME = "fence_name";
	private static final String NAME_LNGLAT = "lnglat";

	private static final String NAME_RANGE = "range";
	private static final String NAME_ENABLE = "enable";
	/**
	 * "_time" is filled by addCommonParams and "_sign" by each builder's last put. The sign is
	 * computed from the sorted string of the entries already present, so "_sign" itself is not
	 * part of that input.
	 */
	private static final String NAME_TIME = "_time";
	private static final String NAME_SIGN = "_sign";
	/**
	 * Only getGetBabyStatusParam fills this key, passing its r argument through unchanged.
	 */
	private static final String NAME_RETRY = "r";
	private static final String NAME_TYPE = "type";
	private static final String NAME_TEXT = "text";

	private static final String NAME_CLASS = "class";
	private static final String NAME_CODE = "code";
	private static final String NAME_DATE = "date";
	/**
	 * END_DATE and START_DATE are used only by getHealthHome and getHealthHomeNew. Other
	 * date-bearing calls use "date" or "start_tm" instead.
	 */
	private static final String END_DATE = "end_date";
	private static final String START_DATE = "start_date";
	private static final String NAME_HICON = "hicon";
	private static final String NAME_HEIGHT = "height";
	private static final String NAME_WEIGHT = "weight";
	/**
	 * SYSTEM and VERSION are per-call keys used by getGetCheckVersionParam. They are separate from
	 * the common "sysver" and "cver" keys, so that request carries both pairs.
	 */
	private static final String SYSTEM = "system";
	private static final String VERSION = "version";
	/**
	 * Holds the event argument of getIntegralEventParam only.
	 */
	private static final String JIFEN_EVENT = "event";
	private static final String SIZE = "size";

	public static void init(String clientVer, String systemVer,
			String partnerstr) {
		// Plain assignments with no checks. A second call replaces the values for builders called
		// afterwards, while Params objects built earlier keep the strings already put into them.
		clientVersion = clientVer;
		systemVersion = systemVer;
		partner = partnerstr;
	}

	/************************** 以下为上传参数 ***********************************************************/
	/* 下载资源API */
	public static Params getDownloadResParam(String url, String local) {
		// Unlike every other builder here, this one skips addCommonParams and the signature. It
		// carries only the resource URL under "res_url" and the local target under
		// "name_res_local_path", keyed as "download_res".
		Params param = new Params().setAPIKey("download_res");
		param.put("res_url", url);
		param.put("name_res_local_path", local);
		return param;
	}

	/**
	 * Adds the four fields shared by signed requests to the given Params and returns that same
	 * object. The timestamp is currentTimeMillis divided by 1000 with integer division, so
	 * 12345678 ms becomes "12345". Because it is read at build time, a Params built earlier and
	 * sent later carries the earlier time.
	 */
	private static Params addCommonParams(Params param) {
		// A null argument is returned as null without changes. Every builder here passes a freshly
		// created Params, so this branch is not taken from within this class.
		if (param != null) {
			param.put(NAME_CVER, clientVersion);
			param.put(NAME_SYSVER, systemVersion);
			param.put(NAME_PARTNER, partner);
			/* 时间 */
			param.put(NAME_TIME, String.valueOf(System.currentTimeMillis() / 1000));
		}
		// Returns the argument itself rather than a copy, so reassigning param in the builders
		// keeps the same instance.
		return param;
	}

	/******************************* 用户模块接口 ******************************************/
	/* 判断用户是否存在api */
	public static Params getUserIsExistsParam(String pid) {
		Params param = new Params().setAPIKey("is_exists");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		// The sort string covers the common fields and pid, so changing any of them requires
		// recomputing "_sign".
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 删除用户信息加密api */
	public static Params getUserDeleteParam(String pid) {
		// Takes its API key from APIFactory.USER_DELETE, whereas the neighboring builders pass
		// string literals.
		Params param = new Params().setAPIKey(APIFactory.USER_DELETE);
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 用户获取验证码api */
	public static Params getUserVercodeParam(String pid) {
		Params param = new Params().setAPIKey("get_vercode");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 验证手机验证码是否存在 */
	public static Params getUserVercodeExistParam(String pid, String cdkey) {
		// Sends the phone identifier under "pid" and the entered code under "code", not under
		// "vercode" as register and set_password do.
		Params param = new Params().setAPIKey("code_exit");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_CODE, cdkey);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 设置密码api(忘记密码) */
	public static Params getSetPwdParam(String pid, String pwd, String code) {
		// The password argument is put as given, and the verification code goes under "vercode".
		Params param = new Params().setAPIKey("set_password");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_PASSWORD, pwd);
		param.put(NAME_VERCODE, code);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 用户获取语音验证码api */
	public static Params getUserVoicecodeParam(String pid) {
		Params param = new Params().setAPIKey("get_voicecode");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 用户获取体验api */
	public static Params getUserGetExperience(String uid) {
		Params param = new Params().setAPIKey("get_experience");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 判断budiu是否存在api */
	public static Params getUserBudiuExists(String uid, String mac) {
		Params param = new Params().setAPIKey("budiu_exists");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 用户注册api */
	public static Params getUserRegisterParam(String pid, String pwd, String code, String nickname) {
		// Register sends pid, password, vercode and nickname. The password argument is put exactly
		// as passed in.
		Params param = new Params().setAPIKey("register");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_PASSWORD, pwd);
		param.put(NAME_VERCODE, code);
		param.put(NAME_NICKNAME, nickname);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 用户登陆api */
	public static Params getUserLoginParam(String pid, String pwd) {
		Params param = new Params().setAPIKey("login");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		// Login is the only builder here that hashes the password, through MD5Utils.getMD5, before
		// putting it. The signature therefore covers the hashed value, not the plain one.
		pwd = MD5Utils.getMD5(pwd);
		param.put(NAME_PASSWORD, pwd);
		// A fixed "n" of "1" is added before signing. getGetBabyListParam adds the same pair.
		param.put("n", "1");
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/********************************** 推送接口 *********************************************************/
	/* 绑定推送所需要api */
	// 绑定Push Token
	public static Params getBindPusherParam(String uid, String mac, String push_id, String push_channel) {
		// Sends the account uid and device mac together with the push registration values.
		Params param = new Params().setAPIKey("bind_pusher");
		param = addCommonParams(param);

		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_USER_ID, push_id);
		param.put(NAME_CHANNEL_ID, push_channel);
		// The client platform is a constant literal, so every push binding from this code reports
		// "android".
		param.put(NAME_CLIENT, "android");
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/************************************************ 首页相关接口 ***********************************************/

	/* tip界面的数据请求api */
	public static Params getTipInfoParam(String uid, String serno) {
		// The tip screen request uses the "get_address_hot" key and is scoped by uid and the
		// device serial under "serno".
		Params param = new Params().setAPIKey("get_address_hot");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 轨迹界面的数据请求api */
	public static Params getGetTrackParam(String uid, String serno, String start_tm) {
		// The start_tm argument is forwarded unchanged; no formatting or range check happens here.
		Params param = new Params().setAPIKey("get_track_day");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_START_TM, start_tm);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 电子围栏的数据请求api */
	public static Params getGetFenceParam(String uid, String serno) {
		// Fence listing is keyed by uid and serno, while the fence enable, disable, insert, edit
		// and delete builders use pid.
		Params param = new Params().setAPIKey("get_fence");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取首页上方消息数目接口 */
	public static Params getGetMessageNumParam(String uid, String serno) {
		Params param = new Params().setAPIKey("get_msg_num");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取绑定列表接口 */
	public static Params getGetBabyListParam(String uid) {
		// The bound-device list request uses the "get_uc_info" key with only uid as its own field.
		Params param = new Params().setAPIKey("get_uc_info");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		// The same fixed "n"/"1" pair that getUserLoginParam adds, included before signing.
		param.put("n", "1");
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取绑定宝宝的实时状态接口 */
	public static Params getGetBabyStatusParam(String pid, String mac, String r) {
		// Real-time status is requested by pid and mac rather than uid and serno.
		Params param = new Params().setAPIKey("get_real_status");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_MAC, mac);
		param.put(NAME_RETRY, r);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/******************************** 邦邦相关api ******************************************************************/
	/* 获取uid状态接口 */
	public static Params getGetUIDStatusParam(String uid, String serno) {
		// Queries the uid status for a given serial, with the same fields as the fence and
		// message-count requests but a different API key.
		Params param = new Params().setAPIKey("get_uid_status");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 邦邦的绑定接口 */
	public static Params getGetBindBabyParam(String uid, String serno, String name, String gender, String birthday,
			String relation) {
		// Binding sends the child's profile along with uid and serno.
		Params param = new Params().setAPIKey("bind_budiu");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_NAME, name);
		param.put(NAME_GENDER, gender);
		param.put(NAME_BIRTHDAY, birthday);
		// The relation argument is stored under the "role" key, the same key that
		// getGetEditBabyParam fills from its role argument.
		param.put(NAME_ROLE, relation);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 邦邦的短信监控接口 */
	public static Params getGetBabyMessageParam(String uid, String serno, String start, String end) {
		// The start and end arguments bound the message range and are passed through as strings
		// without validation.
		Params param = new Params().setAPIKey("get_phone_msg");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_START, start);
		param.put(NAME_END, end);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 邦邦的短信删除接口 */
	public static Params getGetDelBabyMessageParam(String pid, String serno, String msgid) {
		Params param = new Params().setAPIKey("del_phone_msg");
		param = addCommonParams(param);
		// Deletion identifies the user by pid, although the message listing builder uses uid.
		param.put(NAME_PID, pid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_MSGID, msgid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 邦邦的绑定用户编辑接口 */
	public static Params getGetEditBabyParam(String uid, String serno, String name, String gender, String role,
			String baby_icon, String birthday, String height, String weight) {
		// The edit request repeats the bind fields and adds the icon under "baby_icon" plus height
		// and weight. All values are sent as strings.
		Params param = new Params().setAPIKey("set_budiu_info");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_NAME, name);
		param.put(NAME_GENDER, gender);
		param.put(NAME_ROLE, role);
		param.put(NAME_BABYHICON, baby_icon);
		param.put(NAME_BIRTHDAY, birthday);
		param.put(NAME_HEIGHT, height);
		param.put(NAME_WEIGHT, weight);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 邦邦的绑定用户解绑接口 */
	public static Params getGetUnbindBabyParam(String uid, String serno) {
		// Unbinding needs only uid and serno, the same pair used for status and relation lists.
		Params param = new Params().setAPIKey("unbind_budiu");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/************************************************ 个人中心相关接口 *********************************************/

	/* 退出账号接口 */
	public static Params getGetQuitAcountParam(String uid, String mac) {
		// Logout sends uid with mac, matching the pair used by getBindPusherParam.
		Params param = new Params().setAPIKey("logout");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 编辑接口 */
	public static Params getEditUserParam(String uid, String nickname, String gender, String headImg) {
		// The head image argument goes under "hicon", while the child icon in getGetEditBabyParam
		// uses "baby_icon".
		Params param = new Params().setAPIKey("edit");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_NICKNAME, nickname);
		param.put(NAME_GENDER, gender);
		param.put(NAME_HICON, headImg);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 提交反馈意见 */
	public static Params getGetFeedBackParam(String uid, String f_type, String f_text, String f_class) {
		// The feedback arguments map to the generic "type", "text" and "class" keys.
		Params param = new Params().setAPIKey("set_feedback");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_TYPE, f_type);
		param.put(NAME_TEXT, f_text);
		param.put(NAME_CLASS, f_class);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取与某芯片绑定的所有uid列表 */
	public static Params getGetBindRelationListParam(String uid, String serno) {
		// Lists the accounts bound to one serial, requested with the caller's uid.
		Params param = new Params().setAPIKey("get_chip_user");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--禁用电子围栏 */
	public static Params getGetDisableFenceParam(String pid, String fence_id) {
		// Disable and enable send identical fields, pid and fence_id, and differ only in API key.
		Params param = new Params().setAPIKey("disable_fence");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_FENCE_ID, fence_id);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--启用电子围栏 */
	public static Params getGetEnableFenceParam(String pid, String fence_id) {
		Params param = new Params().setAPIKey("enable_fence");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_FENCE_ID, fence_id);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--插入电子围栏 */
	public static Params getGetSafeAddFenceParam(String pid, String serno, String fence_name, String lnglat,
			String range, String enable) {
		// Insert has no fence_id, since the fence is new. Edit below sends the same fields plus
		// fence_id.
		Params param = new Params().setAPIKey("insert_fence");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_FENCE_NAME, fence_name);
		param.put(NAME_LNGLAT, lnglat);
		param.put(NAME_RANGE, range);
		param.put(NAME_ENABLE, enable);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--编辑电子围栏 */
	public static Params getGetSafeEditFenceParam(String pid, String serno, String fence_id, String fence_name,
			String lnglat, String range, String enable) {
		// Same as insert plus fence_id. lnglat, range and enable are forwarded as given.
		Params param = new Params().setAPIKey("edit_fence");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_FENCE_ID, fence_id);
		param.put(NAME_FENCE_NAME, fence_name);
		param.put(NAME_LNGLAT, lnglat);
		param.put(NAME_RANGE, range);
		param.put(NAME_ENABLE, enable);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--删除电子围栏 */
	public static Params getSafeDelFenceParam(String pid, String fence_id) {
		// Deleting a fence sends only pid and fence_id.
		Params param = new Params().setAPIKey("delete_fence");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_FENCE_ID, fence_id);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 安全接口--查看安全相关的基本信息 */
	public static Params getGetSafeInfoParam(String pid) {
		// The safety summary request uses pid as its only call-specific field.
		Params param = new Params().setAPIKey("get_def_info");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--查看健康相关的基本信息 */
	public static Params getGetHealthInfoParam(String pid, String mac, String date) {
		// The health summary uses the "get_def_info1" key, distinct from the safety summary's
		// "get_def_info", and adds mac and date.
		Params param = new Params().setAPIKey("get_def_info1");
		param = addCommonParams(param);
		param.put(NAME_PID, pid);
		param.put(NAME_MAC, mac);
		param.put(NAME_DATE, date);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 检测更新 */
	public static Params getGetCheckVersionParam(String system, String version) {
		// The caller's system and version arguments are sent alongside the common sysver and cver
		// values.
		Params param = new Params().setAPIKey("budiu_version");
		param = addCommonParams(param);
		param.put(SYSTEM, system);
		param.put(VERSION, version);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--查看跑步的路径 */
	public static Params getHealthTrackParam(String uid, String mac, String date) {
		// Run track and date-status requests share the uid, mac and date fields and differ only in
		// API key.
		Params param = new Params().setAPIKey("get_locus");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_DATE, date);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--查看日期和状态 */
	public static Params getHealthDateParam(String uid, String mac, String date) {
		Params param = new Params().setAPIKey("get_date");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_DATE, date);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--触发服务器分享 */
	public static Params getHealthPkShareParam(String uid, String mac) {
		// The share trigger sends just uid and mac.
		Params param = new Params().setAPIKey("pk_share");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--获取健康首页汇总信息 */
	public static Params getHealthHome(String uid, String mac, String start_date, String end_date) {
		// getHealthHome and getHealthHomeNew build identical field sets. Only the API key differs:
		// "get_def_vinfo" here, "get_health" below.
		Params param = new Params().setAPIKey("get_def_vinfo");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(START_DATE, start_date);
		param.put(END_DATE, end_date);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--获取健康首页汇总信息 */
	public static Params getHealthHomeNew(String uid, String mac, String start_date, String end_date) {
		Params param = new Params().setAPIKey("get_health");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(START_DATE, start_date);
		param.put(END_DATE, end_date);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--查看体验 */
	public static Params getUserBudiuExp() {
		// Carries no call-specific fields, so the signature covers only the four common ones.
		Params param = new Params().setAPIKey("budiu_exp");
		param = addCommonParams(param);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 健康接口--删除体验 */
	public static Params getUserDelExp(String uid, String mac) {
		// Deleting the trial data is scoped by uid and mac.
		Params param = new Params().setAPIKey("budiu_del_exp");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	// 获取识动环上面信息的api
	public static Params getGetReportInfoParam(String uid, String serno, String start_time) {
		// The start_time argument is stored under the "start_tm" key, the same key
		// getGetTrackParam uses.
		Params param = new Params().setAPIKey("get_report_info");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_START_TM, start_time);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	// 激活芯片
	public static Params getActivateChipParam(String uid, String mac) {
		// Chip activation sends uid and mac. The status query below identifies the chip by serno
		// instead.
		Params param = new Params().setAPIKey("activate_chip");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_MAC, mac);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	// 激活状态查询
	public static Params getGetActivateStatusParam(String uid, String serno, String start_time) {
		// Same three fields as getGetReportInfoParam, with a different API key.
		Params param = new Params().setAPIKey("get_activate_status");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SERNO, serno);
		param.put(NAME_START_TM, start_time);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 积分接口 */
	public static Params getIntegralEventParam(String uid, String event) {
		// The event string is forwarded under "event" without validation.
		Params param = new Params().setAPIKey("set_user_jifen");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(JIFEN_EVENT, event);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取积分值 */
	public static Params getIntegralNumParam(String uid) {
		// Reading the points total needs only uid.
		Params param = new Params().setAPIKey("get_user_jifen");
		param = addCommonParams(param);
		param.put(NAME_UID, uid);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

	/* 获取开屏广告api */
	public static Params requestLunchAdParam(String size) {
		// The requested ad size is the only call-specific field, so this request carries no user
		// identifier.
		Params param = new Params().setAPIKey("get_ad");
		param = addCommonParams(param);
		param.put(SIZE, size);
		param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
		return param;
	}

}
