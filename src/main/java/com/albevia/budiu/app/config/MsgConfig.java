/*
 * Gives each message an integer id from 0 to 49. msg_configs then lists, for each id, the view ids
 * that take that message. The table has exactly 50 rows, one per id, so a message's value is the
 * index of its row. Adding a message means adding a constant with the next value and a row at that
 * position.
 */
package com.albevia.budiu.app.config;

import com.albevia.budiu.R;

public class MsgConfig {
	public final static int MSG_DOWNLOAD_USER_IMG = 0;
	public final static int MSG_DOWNLOAD_BABY_IMG = 1;
	/**
	 * Row 2 routes a login message to five targets: the login, bind-device and baby-info views
	 * plus the main and entry activities.
	 */
	public final static int MSG_LOGIN = 2;
	public final static int MSG_ACT_MAP_GOTO = 3;
	public final static int MSG_ACT_VARI_GOTO = 4;
	public final static int MSG_USERISEXISTS = 5;
	public final static int MSG_GETVERCODE = 6;
	public final static int MSG_VERCODEEXIST = 7;
	public final static int MSG_REGISTE = 8;
	public final static int MSG_BINDDEVICE = 9;
	public final static int MSG_BIND_PUSHER = 10;
	public final static int MSG_TIP_INFO = 11;
	public final static int MSG_GET_TRACK = 12;
	public final static int MSG_GET_FENCE = 13;
	public final static int MSG_GET_MSG_NUM = 14;
	public final static int MSG_BABY_LIST = 15;
	public final static int MSG_BABY_STATUS = 16;
	public final static int MSG_UID_STATUS = 17;
	public final static int MSG_SETTINGS = 18;
	public final static int MSG_BIND_BABY = 19;
	public final static int MSG_UNBIND_BABY = 20;
	public final static int MSG_QUIT_USER = 21;
	public final static int MSG_EDIT_USER = 22;
	public final static int MSG_EDIT_BABY = 23;
	public final static int MSG_FEED_BACK = 24;
	public final static int MSG_BABY_BINDLIST = 25;
	public final static int MSG_BABY_MSG = 26;
	public final static int MSG_DEL_BABY_MSG = 27;
	public final static int MSG_ENABLE_FENCE = 28;
	public final static int MSG_DISABLE_FENCE = 29;
	
	/**
	 * The blank line before this constant matches the blank line before row 30 in the table, which
	 * splits both lists at the same id.
	 */
	public final static int MSG_SAFE_INFO = 30;
	public final static int MSG_HEALTH_INFO = 31;
	/**
	 * Row 32 mixes a view and an activity: view_about_us and activity_main.
	 */
	public final static int MSG_CHECK_VERSION = 32;
	/**
	 * Declared before MSG_DEL_FENCE but valued 34, so its row comes after MSG_DEL_FENCE's: row 33
	 * lists view_fencelist and row 34 lists view_fence.
	 */
	public final static int MSG_ADD_FENCE = 34;
	public final static int MSG_DEL_FENCE = 33;
	public final static int MSG_EDIT_FENCE = 35;
	public final static int MSG_RESET_PWD = 36;
	public final static int MSG_HEALTH_TRACK = 37;
	public final static int MSG_HEALTH_PKSHARE = 38;
	public final static int MSG_HEALTH_HOME = 39;
	public final static int MSG_USER_BUDIU_EXP = 40;
	public final static int MSG_USER_DEL_EXP = 41;
	/**
	 * Its row holds only -1 rather than a view id, and the table marks that row as having no
	 * interface.
	 */
	public final static int MSG_GET_REPORT_INFO= 42;
	public final static int MSG_ACTIVATE_CHIP = 43;
	
	public final static int MSG_GET_ACTIVATE_STATUS = 44;
	public final static int MSG_INTEGRAL_EVENT = 45;
	public final static int MSG_BAIDU_PUSH = 46;
	public final static int MSG_HEALTH_TRACK_DATE = 47;
	public final static int MSG_JIFEN_NUM = 48;
	/**
	 * Last id; its row, the table's final one, targets only activity_entry. A new message would
	 * take value 50 and a row appended after this one.
	 */
	public final static int MSG_LUNCH_AD = 49;
	/**
	 * 按行序排列的事件，每行为需要通知该事件的视图ID[]
	 */
	public static int[][] msg_configs = new int[][]{
		{R.id.view_baby_info,R.id.view_bindlist,},
		{R.id.view_baby_info,R.id.view_setting,},
		{R.id.view_login,R.id.activity_main,R.id.activity_entry,R.id.view_bind_device,R.id.view_baby_info},
		{R.id.fragment_map,},
		{R.id.fragment_variable,},
		{R.id.view_registe_phone,R.id.view_forget_password_phone,},
		{R.id.view_registe_phone,R.id.view_forget_password_phone,},
		{R.id.view_registe_identycode,R.id.view_forget_password_cdkey,},
		{R.id.view_registe_user,},
		{R.id.view_bind_device,R.id.view_bind_hand,R.id.view_safe,R.id.view_setting,},
		{R.id.view_safe,},
		{R.id.view_safe,},
		{R.id.view_safe,},
		{R.id.view_safe,R.id.view_fencelist},
		{R.id.view_safe,},
		{R.id.view_safe,R.id.view_setting},
		{R.id.view_safe,},
		{R.id.view_safe,R.id.view_fence},
		{R.id.view_setting},
		{R.id.view_baby_info},
		{R.id.view_setting,R.id.view_safe,R.id.view_monit_baby,},
		{R.id.view_personal_settings,R.id.view_system_settings,},
		{R.id.view_personal_settings,R.id.view_user_name,R.id.view_setting},
		{R.id.view_monit_baby,R.id.view_baby_name,R.id.view_baby_height,R.id.view_baby_weight,R.id.view_sex_select,R.id.view_babyrelation_edit},
		{R.id.view_feedback_edit,},
		{R.id.view_bindlist},
		{R.id.view_message},
		{R.id.view_message},
		{R.id.view_fencelist},
		{R.id.view_fencelist},
		
		{R.id.view_safe,},
		{R.id.view_health},
		{R.id.view_about_us,R.id.activity_main,},
		{R.id.view_fencelist},
		{R.id.view_fence},
		{R.id.view_fence},
		{R.id.view_forget_password_reset},
		{R.id.activity_track_map} ,
		{R.id.view_health_pkshare,},
		{R.id.view_health },
		{R.id.view_login},
		{-1},//无界面
		
		{R.id.view_safe},
		{R.id.view_safe},
		{R.id.view_safe},
		{R.id.view_safe,R.id.view_health_pkshare,R.id.view_feedback_edit},
		{R.id.view_safe},
		{R.id.activity_track_map},
		
		{R.id.view_setting,R.id.view_login},
		{R.id.activity_entry,},
	};
	
	
	
}
