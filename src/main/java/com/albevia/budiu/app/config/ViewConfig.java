/*
 * Lists the views the UI controller can build. AppContext passes view_configs to
 * UIControler.getInstance().init during initialization. Each row pairs an R.id view id with the
 * view class to instantiate, an extra constructor argument and a layout resource. Rows are grouped
 * by screen area: login and registration, health, settings, and safety and maps.
 */
package com.albevia.budiu.app.config;

import com.albevia.budiu.R;
import com.albevia.budiu.app.view.health.ViewHealth;
import com.albevia.budiu.app.view.health.ViewHealthPkShare;
import com.albevia.budiu.app.view.login.ViewBabyInfo;
import com.albevia.budiu.app.view.login.ViewBabyRelationEdit;
import com.albevia.budiu.app.view.login.ViewBindDevice;
import com.albevia.budiu.app.view.login.ViewBindHand;
import com.albevia.budiu.app.view.login.ViewForgetPasswordCdkey;
import com.albevia.budiu.app.view.login.ViewForgetPasswordPhone;
import com.albevia.budiu.app.view.login.ViewForgetPasswordReset;
import com.albevia.budiu.app.view.login.ViewLogin;
import com.albevia.budiu.app.view.login.ViewRegisteIdentyCode;
import com.albevia.budiu.app.view.login.ViewRegisteLogin;
import com.albevia.budiu.app.view.login.ViewRegistePhone;
import com.albevia.budiu.app.view.login.ViewRegisteUser;
import com.albevia.budiu.app.view.map.ViewFence;
import com.albevia.budiu.app.view.map.ViewHealthTrack;
import com.albevia.budiu.app.view.safe.ViewBluetooth;
import com.albevia.budiu.app.view.safe.ViewFenceList;
import com.albevia.budiu.app.view.safe.ViewMessage;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.app.view.setting.ViewAboutUs;
import com.albevia.budiu.app.view.setting.ViewBabyHeight;
import com.albevia.budiu.app.view.setting.ViewBabyName;
import com.albevia.budiu.app.view.setting.ViewBabyQr;
import com.albevia.budiu.app.view.setting.ViewBabyWeight;
import com.albevia.budiu.app.view.setting.ViewBabylist;
import com.albevia.budiu.app.view.setting.ViewBindlist;
import com.albevia.budiu.app.view.setting.ViewBudiuPoint;
import com.albevia.budiu.app.view.setting.ViewBudiuStore;
import com.albevia.budiu.app.view.setting.ViewFAQ;
import com.albevia.budiu.app.view.setting.ViewFamiliers;
import com.albevia.budiu.app.view.setting.ViewFeedbackEdit;
import com.albevia.budiu.app.view.setting.ViewFlowmeter;
import com.albevia.budiu.app.view.setting.ViewMonitBaby;
import com.albevia.budiu.app.view.setting.ViewPersonalSettings;
import com.albevia.budiu.app.view.setting.ViewSetting;
import com.albevia.budiu.app.view.setting.ViewSexSelect;
import com.albevia.budiu.app.view.setting.ViewSystemSettings;
import com.albevia.budiu.app.view.setting.ViewUserName;
import com.albevia.budiu.app.view.setting.View_Voice;
import com.albevia.budiu.app.view.setting.View_VoiceUse;

/**
 * Every row here leaves the constructor-argument slot null. Five rows (view_health, view_setting,
 * view_safe, view_fence and view_health_track) give -1 instead of a layout resource; how that is
 * handled is decided inside UIControler. Some ids that MsgConfig routes messages to, such as
 * activity_main, activity_entry, fragment_map and activity_track_map, have no row here, so they
 * are not built from this table. A new view needs a row in the same four-slot order.
 */
public class ViewConfig {
	/**
	 * [视图id，视图的类，构造时的参数，视图的布局文件]
	 */
	public static Object[][] view_configs = new Object[][] {
			/*登录页*/
			{R.id.view_login, ViewLogin.class, null, R.layout.view_login},
			{R.id.view_registe_phone, ViewRegistePhone.class,null, R.layout.view_registe_phone,},
			{R.id.view_registe_identycode, ViewRegisteIdentyCode.class,null, R.layout.view_registe_identycode,},
			{R.id.view_registe_user, ViewRegisteUser.class,null, R.layout.view_registe_user,},
			{R.id.view_bind_device, ViewBindDevice.class,null, R.layout.view_bind_device,},
			{R.id.view_bind_hand, ViewBindHand.class,null, R.layout.view_bind_hand,},
			{R.id.view_baby_info, ViewBabyInfo.class, null,R.layout.view_baby_info,},
			{R.id.view_babyrelation_edit,ViewBabyRelationEdit.class,null,R.layout.view_baby_relation_edit},
			{R.id.view_registe_login,ViewRegisteLogin.class,null,R.layout.view_registe_login},
			
			{R.id.view_forget_password_phone,ViewForgetPasswordPhone.class,null,R.layout.view_forget_password_phone},
			{R.id.view_forget_password_cdkey, ViewForgetPasswordCdkey.class,null, R.layout.view_forget_password_cdkey},
			{R.id.view_forget_password_reset, ViewForgetPasswordReset.class,null, R.layout.view_forget_password_reset},
			
			//健康home 
			{R.id.view_health, ViewHealth.class,null,-1},
			{R.id.view_health_pkshare,ViewHealthPkShare.class,null,R.layout.view_health_pkshare},
			
			{R.id.view_setting,ViewSetting.class,null,-1},
			{R.id.view_user_name,ViewUserName.class,null,R.layout.view_user_name},
			{R.id.view_baby_name,ViewBabyName.class,null,R.layout.view_baby_name},
			{R.id.view_baby_height,ViewBabyHeight.class,null,R.layout.view_baby_height},
			{R.id.view_baby_weight,ViewBabyWeight.class,null,R.layout.view_baby_weight},
			{R.id.view_familiers,ViewFamiliers.class,null,R.layout.view_familiers},
			{R.id.view_feedback_edit,ViewFeedbackEdit.class,null,R.layout.view_feedback_edit},
			{R.id.view_monit_baby,ViewMonitBaby.class,null,R.layout.view_monit_baby},
			{R.id.view_personal_settings,ViewPersonalSettings.class,null,R.layout.view_personal_settings},
			{R.id.view_sex_select,ViewSexSelect.class,null,R.layout.view_sex_select},
			{R.id.view_system_settings,ViewSystemSettings.class,null,R.layout.view_system_settings},
			{R.id.view_budiu_store,ViewBudiuStore.class,null,R.layout.view_budiu_store},
			{R.id.view_budiu_point,ViewBudiuPoint.class,null,R.layout.view_budiu_point},
			{R.id.view_baby_list,ViewBabylist.class,null,R.layout.view_baby_list},
			{R.id.view_about_us,ViewAboutUs.class,null,R.layout.view_about_us},
			{R.id.view_faq,ViewFAQ.class,null,R.layout.view_faq},
			{R.id.view_baby_qr,ViewBabyQr.class,null,R.layout.view_baby_qr},
			{R.id.view_flowmeter,ViewFlowmeter.class,null,R.layout.view_flowmeter},
			{R.id.view_fencelist,ViewFenceList.class,null,R.layout.view_fencelist},
			{R.id.view_bluetooth,ViewBluetooth.class,null,R.layout.view_bluetooth},
			{R.id.view_message,ViewMessage.class,null,R.layout.view_message},
			{R.id.view_bindlist,ViewBindlist.class,null,R.layout.view_bindlist},
			{R.id.view_voice,View_Voice.class,null,R.layout.view_voice},
			{R.id.view_voice_use,View_VoiceUse.class,null,R.layout.view_voice_use},
			
			{R.id.view_safe,ViewSafe.class,null,-1},
			{R.id.view_fence,ViewFence.class,null,-1},
			{R.id.view_health_track,ViewHealthTrack.class,null,-1},
			};

}
