/*
 * Builds a table from API names to full endpoint URLs and hands the URLs out through getAPI. A
 * static initializer runs once, when the class is first used. For each registered name it joins
 * one of four base domain strings to an endpoint path and stores the result in url_map, keyed by
 * the name. getAPI reads that table and passes the stored URL through ServerUrl.of before
 * returning it. Most keys equal their endpoint path, so the path sent is usually the constant's
 * own value; HEALTH_GET_INFO is the exception and maps to a different path.
 */
package com.albevia.budiu.framework.api;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static members; callers pass its string constants as keys to getAPI.
 */
public class APIFactory {

    /**
     * The Unicode byte-order mark, U+FEFF, as a one-character string.
     */
    public static final String UTF8_BOM = "\uFEFF";

    /**
     * Charset name in the form accepted by java.net URL encoding and String byte conversions.
     */
    public static final String URL_ENCODE = "UTF-8";

    public static final String NAME_RES_LOCAL_PATH = "name_res_local_path";
    public static final String NAME_RES_URL = "res_url";

    /**
     * Base for the account endpoints; each path is appended directly, so this trailing slash is
     * what separates domain and path.
     */
    public static final String USER_DOMAIN = "http://api.vendor.example/user/";

    /**
     * Same path layout as USER_DOMAIN; the domain getters below return the non-test constants.
     */
    public static final String USER_DOMAIN_TEST = "http://testapi.vendor.example/user/";

    /**
     * Base for the safety endpoints, which also serves some keys with other prefixes, such as
     * USER_TIP_INFO and CHECK_UPDATE.
     */
    public static final String SAFE_DOMAIN = "http://api.vendor.example/safety/";

    public static final String SAFE_DOMAIN_TEST = "http://testapi.vendor.example/safety/";

    public static final String HEALTH_DOMAIN = "http://api.vendor.example/health/";

    public static final String HEALTH_DOMAIN_TEST = "http://testapi.vendor.example/health/";

    /**
     * Base that the initializer uses for SET_USER_JIFEN alone.
     */
    public static final String JIFEN_EVENT="http://api.vendor.example/jifen/";

    public static final String JIFEN_EVENT_TEST="http://testapi.vendor.example/jifen/";
    /*
     * 获取体验账号
     */
    public static final String USER_GETEXPERIENCE = "get_experience";


    /*
     * 用户绑定账号
     */
    public static final String USER_BIND = "bind_budiu";


    /*
    * 检查类型
    * */
    public static final String USER_BUDIUEXISTS = "budiu_exists";

    /**
     * 获取验证码
     */
    public static final String USER_VERCODE = "get_vercode";

    /**
     * 检查手机验证码是否正常
     */
    public static final String USER_CODEEXIT = "code_exit";


    /**
     * 获取语音验证码
     */
    public static final String USER_VOICECODE = "get_voicecode";


    public static final String USER_IS_EXISTS = "is_exists";


    /**
     * 设置体验用户登陆密码
     */
    public static final String USER_SET_PASSWORD = "set_password";


    /**
     * 用户登陆
     */
    public static final String USER_LOGIN = "login";


    /**
     * 绑定第三方消息推送账号
     */
    public static final String USER_BIND_PUSHER = "bind_pusher";


    /**
     * 删除体验账号
     */
    public static final String USER_DELETE = "4c565c62c2a30349cd330c673296f218";


    /**
     * 注册正式账号
     */
    public static final String USER_REGISTER = "register";

    /**
     * 解除账号绑定
     */
    public static final String USER_UNBIND = "unbind_budiu";

    /*
        获取芯片用户信息
    */
    public static final String USER_CHIP_USER = "get_chip_user";

    /*
     * 设置用户资料
     */
    public static final String USER_SET_INFO = "set_budiu_info";


    /*
     * 获取宝贝信息
     */
    public static final String USER_BABY_LIST = "get_uc_info";

    /*
     * 获取宝贝设置围栏信息
     */
    public static final String USER_GET_FENCE = "get_fence";

    /*
     * 获取未读消息数
     */
    public static final String USER_MSG_NUM = "get_msg_num";

    /*
     *获取叭妞上位机相关数据
     */
    public static final String USER_TIP_INFO = "get_address_hot";

    /*
     * 获取手机上位机已绑定信息
     */
    public static final String USER_BABY_MSG = "get_phone_msg";

    /*
     * 删除手机上位机绑定信息
     */
    public static final String USER_DEL_BABY_MSG = "del_phone_msg";

    /*
     * 添加电子围栏信息
     */
    public static final String SAFE_ADD_FENCE = "insert_fence";


    /*
     * 删除电子围栏信息
     */
    public static final String SAFE_DEL_FENCE = "delete_fence";


    /*
     * 停用电子围栏信息
     */
    public static final String SAFE_DISABLE_FENCE = "disable_fence";


    /*
     * 启用电子围栏信息
     */
    public static final String SAFE_ENABLE_FENCE = "enable_fence";


    /*
     * 编辑电子围栏信息
     */
    public static final String SAFE_EDIT_FENCE = "edit_fence";


    /*
     * 叭妞检查是否需要更新
     */
    public static final String CHECK_UPDATE = "budiu_version";


    /*
     *获取宝贝上位机资料
     */
    public static final String SAFE_GET_INFO = "get_def_info";


    /*
     * 获取宝贝今天轨迹信息
     */
    public static final String SAFE_GET_TRACK = "get_track_day";


    public static final String BAIDU_PUSH = "baidu_push";


    /*
     * 心跳，宝贝上传定位点，拉取报警信息
     */
    public static final String SAFE_BABY_STATUS = "get_real_status";


    /*
     * 根据用户id获取状态
     */
    public static final String SAFE_UID_STATUS = "get_uid_status";
    /*
     * 健康管家
     */
    public static final String HEALTH_GET_INFO = "get_def_info1";
    // 健康管家的键映射到此接口名
    private static final String HEALTH_GET_INFO_HTTP = "get_def_info";

    /*
        下载资源(百度技能包)
    */
    public static final String DOWNLOAD_RES = "download_res";

    /*
    PK功能
    */
    public static final String PK_SHARE = "pk_share";

    /*
        血氧专用
    */
    public static final String HET_DEF_VINFO = "get_def_vinfo";

    public static final String HET_GET_HEALTH = "get_health";

    /*
    编辑用户资料接口
     */
    public static final String EDIT_USER_INFO = "edit";

    /*
    意见反馈
     */
    public static final String SET_FEEDBACK = "set_feedback";

    public static final String USER_LOGOUT = "logout";

    /*
    * 步迹
    * */
    public static final String GET_LOCUS = "get_locus";

    public static final String GET_DATE = "get_date";

    /**
     * 保存体验账号
     */
    public static final String USER_BUDIU_EXP = "budiu_exp";

    /**
     * 退出体验账号
     */
    public static final String USER_DEL_EXP = "budiu_del_exp";

    //获取报告单信息
    public static final String GET_REPORT_INFO="get_report_info";


    /**
     * 向服务器激活芯片
     */
    public static final String ACTIVATE_CHIP = "activate_chip";

    /**
     * 激活 服务器通知是否激活成功
     */
    public static final String GET_ACTIVATE_STATUS = "get_activate_status";




    //******************************************************************************************************************
    // 叭妞积分设置接口
    //******************************************************************************************************************
    public static final String SET_USER_JIFEN = "set_user_jifen"; // 设置积分
    /**
     * In the initializer this key is built on the user domain, while SET_USER_JIFEN uses the
     * JIFEN_EVENT domain, so the two halves of this feature resolve to different bases.
     */
    public static final String GET_NUM_JIFEN = "get_user_jifen"; // 查询积分数量

    public static final String GET_AD = "get_ad"; // 广告


    /**
     * Filled by the static block below before any static method here can run, because Java
     * completes class initialization first. ConcurrentHashMap lets several threads call get
     * without locking. The field is public and not final, so other code can also put or replace
     * entries, and getAPI returns whatever is stored at call time. Keys are the constants' string
     * values, so two constants with equal values would share one entry.
     */
    public static ConcurrentHashMap<String, String> url_map = new ConcurrentHashMap<String, String>();

    /**
     * The four getters each return one fixed domain; the base for an entry is chosen by which
     * getter the initializer calls for it.
     */
    private static String getUserAPIDomain() {
        return USER_DOMAIN;
    }

    private static String getSafeAPIDomain() {
        return SAFE_DOMAIN;
    }

    private static String getHealthAPIDomain() {
        return HEALTH_DOMAIN;
    }

    private static String getJifenAPIDomain(){
        return JIFEN_EVENT;
    }


    static {
        // Every entry has the same shape: start a StringBuffer with a domain, append the path,
        // store the result under the key. For example USER_GETEXPERIENCE is stored as USER_DOMAIN
        // followed by get_experience.
        APIFactory.url_map.put(USER_GETEXPERIENCE, new StringBuffer(getUserAPIDomain()).append(USER_GETEXPERIENCE).toString());//获取体验账号
        APIFactory.url_map.put(USER_BIND, new StringBuffer(getUserAPIDomain()).append(USER_BIND).toString());//用户绑定账号
        APIFactory.url_map.put(USER_BUDIUEXISTS, new StringBuffer(getUserAPIDomain()).append(USER_BUDIUEXISTS).toString());
        APIFactory.url_map.put(USER_VERCODE, new StringBuffer(getUserAPIDomain()).append(USER_VERCODE).toString());//获取验证码
        APIFactory.url_map.put(USER_CODEEXIT, new StringBuffer(getUserAPIDomain()).append(USER_CODEEXIT).toString());//检查手机验证码是否正常

        APIFactory.url_map.put(USER_VOICECODE, new StringBuffer(getUserAPIDomain()).append(USER_VOICECODE).toString());//获取语音验证码

        APIFactory.url_map.put(USER_IS_EXISTS, new StringBuffer(getUserAPIDomain()).append(USER_IS_EXISTS).toString());
        APIFactory.url_map.put(USER_SET_PASSWORD, new StringBuffer(getUserAPIDomain()).append(USER_SET_PASSWORD).toString());
        APIFactory.url_map.put(USER_LOGIN, new StringBuffer(getUserAPIDomain()).append(USER_LOGIN).toString());
        APIFactory.url_map.put(USER_BIND_PUSHER, new StringBuffer(getUserAPIDomain()).append(USER_BIND_PUSHER).toString());//绑定第三方消息推送账号
        // Built like its neighbours: the user domain followed by the constant's value, used
        // unchanged as the path.
        APIFactory.url_map.put(USER_DELETE, new StringBuffer(getUserAPIDomain()).append(USER_DELETE).toString());
        APIFactory.url_map.put(USER_REGISTER, new StringBuffer(getUserAPIDomain()).append(USER_REGISTER).toString());
        APIFactory.url_map.put(USER_UNBIND, new StringBuffer(getUserAPIDomain()).append(USER_UNBIND).toString());//解除账号绑定



        APIFactory.url_map.put(USER_CHIP_USER, new StringBuffer(getUserAPIDomain()).append(USER_CHIP_USER).toString());//获取芯片用户信息

        APIFactory.url_map.put(USER_SET_INFO, new StringBuffer(getUserAPIDomain()).append(USER_SET_INFO).toString());//设置用户资料
        APIFactory.url_map.put(USER_BABY_LIST, new StringBuffer(getUserAPIDomain()).append(USER_BABY_LIST).toString());//获取宝贝信息
        APIFactory.url_map.put(USER_GET_FENCE, new StringBuffer(getUserAPIDomain()).append(USER_GET_FENCE).toString());//获取宝贝设置围栏信息接口
        APIFactory.url_map.put(USER_MSG_NUM, new StringBuffer(getUserAPIDomain()).append(USER_MSG_NUM).toString());//获取未读消息数接口

        // Despite its USER_ prefix, this key resolves under the safety domain.
        APIFactory.url_map.put(USER_TIP_INFO, new StringBuffer(getSafeAPIDomain()).append(USER_TIP_INFO).toString());

        APIFactory.url_map.put(USER_BABY_MSG, new StringBuffer(getUserAPIDomain()).append(USER_BABY_MSG).toString());
        APIFactory.url_map.put(USER_DEL_BABY_MSG, new StringBuffer(getUserAPIDomain()).append(USER_DEL_BABY_MSG).toString());
        APIFactory.url_map.put(SAFE_ADD_FENCE, new StringBuffer(getSafeAPIDomain()).append(SAFE_ADD_FENCE).toString());//添加电子围栏接口
        APIFactory.url_map.put(SAFE_DEL_FENCE, new StringBuffer(getSafeAPIDomain()).append(SAFE_DEL_FENCE).toString());//删除电子围栏接口

        APIFactory.url_map.put(SAFE_DISABLE_FENCE, new StringBuffer(getSafeAPIDomain()).append(SAFE_DISABLE_FENCE).toString());
        // CHECK_UPDATE also resolves under the safety domain.
        APIFactory.url_map.put(CHECK_UPDATE, new StringBuffer(getSafeAPIDomain()).append(CHECK_UPDATE).toString());//检查更新
        APIFactory.url_map.put(SAFE_ENABLE_FENCE, new StringBuffer(getSafeAPIDomain()).append(SAFE_ENABLE_FENCE).toString());
        // SAFE_GET_INFO takes the key get_def_info for the safety domain.
        APIFactory.url_map.put(SAFE_GET_INFO, new StringBuffer(getSafeAPIDomain()).append(SAFE_GET_INFO).toString());
        APIFactory.url_map.put(SAFE_EDIT_FENCE, new StringBuffer(getSafeAPIDomain()).append(SAFE_EDIT_FENCE).toString());
        APIFactory.url_map.put(SAFE_GET_TRACK, new StringBuffer(getSafeAPIDomain()).append(SAFE_GET_TRACK).toString());
        APIFactory.url_map.put(SAFE_BABY_STATUS, new StringBuffer(getSafeAPIDomain()).append(SAFE_BABY_STATUS).toString());
        APIFactory.url_map.put(SAFE_UID_STATUS, new StringBuffer(getSafeAPIDomain()).append(SAFE_UID_STATUS).toString());
        // The health entry needs the same get_def_info path on another domain, but that key is
        // already taken just above. So it is stored under HEALTH_GET_INFO's distinct value, and
        // the URL is built from HEALTH_GET_INFO_HTTP. getAPI(HEALTH_GET_INFO) therefore yields the
        // health domain followed by get_def_info.
        APIFactory.url_map.put(HEALTH_GET_INFO, new StringBuffer(getHealthAPIDomain()).append(HEALTH_GET_INFO_HTTP).toString());

        // PK_SHARE and the two HET_ entries below all use the health domain.
        APIFactory.url_map.put(PK_SHARE, new StringBuffer(getHealthAPIDomain()).append(PK_SHARE).toString());

        APIFactory.url_map.put(HET_DEF_VINFO, new StringBuffer(getHealthAPIDomain()).append(HET_DEF_VINFO).toString());
        APIFactory.url_map.put(HET_GET_HEALTH, new StringBuffer(getHealthAPIDomain()).append(HET_GET_HEALTH).toString());

        // Profile edits, feedback and logout go back to the user domain.
        APIFactory.url_map.put(EDIT_USER_INFO, new StringBuffer(getUserAPIDomain()).append(EDIT_USER_INFO).toString()); //编辑用户资料接口
        APIFactory.url_map.put(SET_FEEDBACK, new StringBuffer(getUserAPIDomain()).append(SET_FEEDBACK).toString()); //意见反馈

        APIFactory.url_map.put(USER_LOGOUT, new StringBuffer(getUserAPIDomain()).append(USER_LOGOUT).toString());

        // Both step-trace keys, GET_LOCUS and GET_DATE, use the health domain.
        APIFactory.url_map.put(GET_LOCUS, new StringBuffer(getHealthAPIDomain()).append(GET_LOCUS).toString()); //步迹
        APIFactory.url_map.put(GET_DATE, new StringBuffer(getHealthAPIDomain()).append(GET_DATE).toString()); //步迹

        APIFactory.url_map.put(USER_BUDIU_EXP, new StringBuffer(getUserAPIDomain()).append(USER_BUDIU_EXP).toString()); //保存体验账号
        APIFactory.url_map.put(USER_DEL_EXP, new StringBuffer(getUserAPIDomain()).append(USER_DEL_EXP).toString()); //退出体验账号

        // The report, chip activation and activation status entries all go to the safety domain.
        APIFactory.url_map.put(GET_REPORT_INFO, new StringBuffer(getSafeAPIDomain()).append(GET_REPORT_INFO).toString()); //获取报告单数据


        APIFactory.url_map.put(ACTIVATE_CHIP, new StringBuffer(getSafeAPIDomain()).append(ACTIVATE_CHIP).toString()); //激活芯片
        APIFactory.url_map.put(GET_ACTIVATE_STATUS, new StringBuffer(getSafeAPIDomain()).append(GET_ACTIVATE_STATUS).toString()); //激活完成

        // The only entry built on the JIFEN_EVENT domain.
        APIFactory.url_map.put(SET_USER_JIFEN, new StringBuffer(getJifenAPIDomain()).append(SET_USER_JIFEN).toString()); //设置积分
        APIFactory.url_map.put(GET_NUM_JIFEN, new StringBuffer(getUserAPIDomain()).append(GET_NUM_JIFEN).toString()); //积分数量查询

        // Ads come from the health domain. put replaces any earlier value for the same key, so a
        // later line with a repeated key would silently win.
        APIFactory.url_map.put(GET_AD, new StringBuffer(getHealthAPIDomain()).append(GET_AD).toString()); // 广告


    }

    /**
     * Looks the key up and passes the stored URL to ServerUrl.of. For a key that was never put,
     * get returns null and that null is what ServerUrl.of receives. A null api_key makes
     * ConcurrentHashMap.get throw NullPointerException.
     */
    public static String getAPI(String api_key) {

        return ServerUrl.of(APIFactory.url_map.get(api_key));

    }

}
