/*
 * Lets the user pick their relation to a baby, either from six preset rows or as free text in an
 * edit field. viewHandle receives the baby's mac and current relation, finds that baby's index in
 * the cached user info and highlights the matching row. On OK, if a mac is known, the relation is
 * sent through NetAPI. netHandle then writes the new role into the saved user info and tells the
 * main, settings and monitor views. Without a mac, the relation goes straight to the monitor and
 * baby-info views and the screen closes. click_mac, mID, mRelation and mFlagView carry state
 * between these steps, and onLeave clears click_mac and the selection.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * Passes itself to MonkeyClick as the CallBackClickHandler, so the per-view click actions live in
 * onClickMonkey rather than onClick.
 */
public class ViewBabyRelationEdit extends LVCBase implements View.OnClickListener,CallBackClickHandler{

	public static final String TAG = ViewBabyRelationEdit.class.getSimpleName();
	/**
	 * One shared dialog helper shows the progress dialog while submitting and the toasts for empty
	 * input or a failed response.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText mEdtRelation;
	/**
	 * Index of the edited baby in the cached user info's babylist; netHandle writes the saved role
	 * at this index.
	 */
	private int mID;
	/**
	 * Relation to store on success; set from the cached baby, from a row click, or from the
	 * trimmed edit text when OK is pressed.
	 */
	private String mRelation;
	private ImageView mFatherIcon,mMotherIcon,mGrandFatherFIcon,mGrandMotherFIcon,
					  mGrandFatherMIcon,mGrandMotherMIcon;
	
	public ViewBabyRelationEdit(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	/**
	 * Overwritten by every row click and only used to fill the edit field there; the OK branch
	 * reads its own local copy of the text instead.
	 */
	private String relation= "爸爸";
	/**
	 * Mac of the baby being edited; when null, OK passes the relation back to other views instead
	 * of calling the server.
	 */
	private String click_mac;
	/**
	 * Row currently highlighted, or null when none is; initTypeList reads it to know which row to
	 * reset.
	 */
	private View mFlagView = null;
	// maps each relation row's view id to its relation name
	static HashMap<Object, Object> mTypemap = new HashMap<Object, Object>();

	/**
	 * Scans every baby, so if two entries share the mac the last one wins; if none matches, mID
	 * and mRelation keep their earlier values. The caller has already checked that click_mac is
	 * not null.
	 */
	private void initBabyInfo() {

		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
				mRelation = userinfo.babylist[i].role;
			}
		}
	}
	@Override
	public void init() {
		super.init();
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);

		findViewById(R.id.rl_father_vss).setOnClickListener(this);
		findViewById(R.id.rl_mother_vss).setOnClickListener(this);
		findViewById(R.id.rl_grandfather_f_vss).setOnClickListener(this);
		findViewById(R.id.rl_grandmother_f_vss).setOnClickListener(this);
		findViewById(R.id.rl_grandfather_m_vss).setOnClickListener(this);
		findViewById(R.id.rl_grandmother_m_vss).setOnClickListener(this);
		
		mEdtRelation = (EditText) findViewById(R.id.edt_relation_text);
		EditUtil.fixEditTextBug(mEdtRelation);
		mTypemap.put(R.id.rl_father_vss, getResources().getString(R.string.father));
		mTypemap.put(R.id.rl_mother_vss, getResources().getString(R.string.mother));
		mTypemap.put(R.id.rl_grandfather_f_vss, getResources().getString(R.string.grandfather_f));
		mTypemap.put(R.id.rl_grandmother_f_vss, getResources().getString(R.string.grandmother_f));
		mTypemap.put(R.id.rl_grandfather_m_vss, getResources().getString(R.string.grandfather_m));
		mTypemap.put(R.id.rl_grandmother_m_vss, getResources().getString(R.string.grandmother_m));
		
		mFatherIcon = (ImageView) findViewById(R.id.img_father_icon);
		mMotherIcon = (ImageView) findViewById(R.id.img_mother_icon);
		mGrandFatherFIcon = (ImageView) findViewById(R.id.img_grandfather_f_icon);
		mGrandMotherFIcon = (ImageView) findViewById(R.id.img_grandmother_f_icon);
		mGrandFatherMIcon = (ImageView) findViewById(R.id.img_grandfather_m_icon);
		mGrandMotherMIcon = (ImageView) findViewById(R.id.img_grandmother_m_icon);
		
	}
	/**
	 * Clearing mFlagView as well as the backgrounds lets the next initTypeList call highlight a
	 * row without resetting a stale one.
	 */
	public void initSelectView(){
		findViewById(R.id.rl_father_vss).setBackgroundResource(R.color.color_white);
		findViewById(R.id.rl_mother_vss).setBackgroundResource(R.color.color_white);
		findViewById(R.id.rl_grandfather_f_vss).setBackgroundResource(R.color.color_white);
		findViewById(R.id.rl_grandmother_f_vss).setBackgroundResource(R.color.color_white);
		findViewById(R.id.rl_grandfather_m_vss).setBackgroundResource(R.color.color_white);
		findViewById(R.id.rl_grandmother_m_vss).setBackgroundResource(R.color.color_white);
		mFlagView = null ;
	}
	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		initSelectView();
		click_mac = null ;
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			int action_type = data.getIntExtra("view_action_type", -1);
			switch (action_type) {
			case 2: {
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				final Bundle bind = data.getBundleExtra("view_action_result");
				if (bind != null) {
					click_mac = bind.getString("user_baby_mac");
					if (click_mac != null) {
						initBabyInfo();
					}
					// Runs on the UI thread. The local mRelation shadows the field, so the field
					// keeps the value initBabyInfo set.
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							initSelectView();
							String mRelation = bind.getString("this_baby_relation"); 
							mEdtRelation.setText(mRelation);
							// For example, a relation equal to the father string highlights the
							// father row. A string matching none of the six fills the edit field
							// but leaves every row white.
							if(getResources().getString(R.string.father).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_father_vss));
							}
							if(getResources().getString(R.string.mother).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_mother_vss));
							}
							if(getResources().getString(R.string.grandfather_f).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_grandfather_f_vss));
							}
							if(getResources().getString(R.string.grandfather_m).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_grandfather_m_vss));
							}
							if(getResources().getString(R.string.grandmother_f).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_grandmother_f_vss));
							}
							if(getResources().getString(R.string.grandmother_m).equals(mRelation)){
								initTypeList(ViewBabyRelationEdit.this.findViewById(R.id.rl_grandmother_m_vss));
							}
							// An empty or missing relation undoes any highlight and clears the
							// field.
							if("".equals(mRelation) || mRelation == null){
								initSelectView();
								mEdtRelation.setText("");
							}
						}
					});
				}
				break;
			}
			default:
				break;
			}
		}
	}
	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "=="+data);
		// Drops responses to requests this view did not send, compared by getIdentity.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity())
			return;
		String api = data.getStringExtra("net_response_api");
		if ("set_budiu_info".equals(api)) {
			mDialog.DisMissPDnow();
			// Parsing and saving run on the ThreadHandler. Only response types 0 and 1 are acted
			// on, and UI work is posted back to the UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					final JsonObject obj = (JsonObject) parser.parse(result);
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						UserInfo new_userinfo = new UserInfo();
						UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
						userinfo.copy(new_userinfo);
						// Relies on mID from initBabyInfo for the same mac; the cached object is
						// copied into a fresh one, which then gets the new role before being saved
						// and cached.
						new_userinfo.babylist[mID].role = mRelation;
						UserInfoUtil.saveUserInfo(new_userinfo);
						Constants.putObject("obj_cur_user_info", new_userinfo);
						// With an empty relation the role is still saved, but the screen is not
						// closed and no other view is told.
						if (!TextUtils.isEmpty(mRelation)) {
							Request back = new Request();
							back.putExtra("view_action_type", 3);
							// Sends the same action type 3 that the back button sends to
							// activity_main.
							updateView(R.id.activity_main, back);
							
							// tell the settings and monitor views to refresh this baby
							Request rqt = new Request();
							Bundle username_data = new Bundle();
							username_data.putInt("view_action_type", 104);
							username_data.putString("user_baby_mac", click_mac);
							rqt.putExtra("view_action_type", 2);
							rqt.putExtra("view_action_result", username_data);
							updateView(R.id.view_setting, rqt);
							
							Request rqt1 = new Request();
							Bundle username_data1 = new Bundle();
							username_data1.putInt("view_action_type", 104);
							username_data1.putString("user_baby_mac", click_mac);
							rqt1.putExtra("view_action_type", 2);
							rqt1.putExtra("view_action_result", username_data1);
							updateView(R.id.view_monit_baby, rqt1);
						}
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						// When the body did not parse to an object, a generic toast is shown
						// instead of the server's data text.
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									mDialog.showToast("Invalid response data");
								}
							});
							break;
						}
						final String str = JsonUtil.getText(obj.get("data"));
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
							}
						});
						break;
					}
				}
			});
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	
	}
	/**
	 * Called from onCome and onSkinChange; it also sets up the title bar with a left icon, an OK
	 * text on the right and the relation title.
	 */
	public void changeSkin() {

		SkinTools.getSkinDrawable(mFatherIcon, "viewbabyrelationedit_father",1, true);
		SkinTools.getSkinDrawable(mMotherIcon, "viewbabyrelationedit_mother", 1, true);
		SkinTools.getSkinDrawable(mGrandFatherFIcon, "viewbabyrelationedit_grandfather_f", 1, true);
		SkinTools.getSkinDrawable(mGrandMotherFIcon, "viewbabyrelationedit_grandmother_f", 1, true);
		SkinTools.getSkinDrawable(mGrandFatherMIcon, "viewbabyrelationedit_grandfather_m", 1, true);
		SkinTools.getSkinDrawable(mGrandMotherMIcon, "viewbabyrelationedit_grandmother_m", 1, true);

		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_leftwhite),"common_top_leftwhite", 1, true);
		Bar.showRightView(this, 0,R.string.ok);
		Bar.showTitleView(this, R.string.baby_relation);
	}
	/**
	 * Mirrors changeSkin with the same icons and names, but passes false, and is called from
	 * onLeave.
	 */
	public void delSkin(){
		SkinTools.getSkinDrawable(mFatherIcon, "viewbabyrelationedit_father", 1, false);
		SkinTools.getSkinDrawable(mMotherIcon, "viewbabyrelationedit_mother", 1, false);
		SkinTools.getSkinDrawable(mGrandFatherFIcon, "viewbabyrelationedit_grandfather_f", 1, false);
		SkinTools.getSkinDrawable(mGrandMotherFIcon, "viewbabyrelationedit_grandmother_f", 1, false);
		SkinTools.getSkinDrawable(mGrandFatherMIcon, "viewbabyrelationedit_grandfather_m", 1, false);
		SkinTools.getSkinDrawable(mGrandMotherMIcon, "viewbabyrelationedit_grandmother_m", 1, false);
		
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_leftwhite),"common_top_leftwhite", 1, false);
	}
	@Override
	public void onClick(View view) {
		EditUtil.hideInputMethod(getContext(), mEdtRelation);
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this) ;
	}

	// highlights the given row and resets the previously selected one
	public void initTypeList(View view){
		// Example: with father highlighted, clicking mother turns father white and mother
		// highlighted. Clicking father again while it is highlighted changes nothing.
		if(mFlagView == null){
			view.setBackgroundResource(R.color.color_selected_02);
			mFlagView = view;
		}else if(!view.equals(mFlagView)){
			mFlagView.setBackgroundResource(R.color.color_white);
			view.setBackgroundResource(R.color.color_selected_02);
			mFlagView = view;
		}
		
	}
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if(view != null){
			// A row click sets both relation fields, puts the name in the edit field with the
			// caret at its end, and highlights the row.
			if(mTypemap.containsKey(view.getId())){
				relation =mTypemap.get(view.getId()).toString();
				mRelation = mTypemap.get(view.getId()).toString();
				mEdtRelation.setText("");
				mEdtRelation.setText(relation);
				mEdtRelation.setSelection(mEdtRelation.getText().length());
				initTypeList(view);
			}
			Request rqt;
			switch (view.getId()) {
			// Back goes to the login container when the current activity is LoginActivity,
			// otherwise to the main activity.
			case R.id.bar_rl_left:
				rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				if(AppContext.getInstance().getCurAct() instanceof LoginActivity){
					updateView(R.id.p_view_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
	
				break;
			case R.id.bar_rl_right:
				// The empty check below uses the untrimmed text. So whitespace-only input shows no
				// toast, and its trimmed value is empty, so neither branch runs.
				String relation = mEdtRelation.getText().toString().trim();
				mRelation = mEdtRelation.getText().toString().trim();
				if(mEdtRelation.getText().toString().equals(null) || mEdtRelation.getText().toString().equals("")){
					mDialog.showToast("名称不能为空");
				}
				if (click_mac != null && !TextUtils.isEmpty(relation)) {
					UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
					// Defaults are written into the cached baby object itself, so they stay in the
					// cached user info after the request.
					BabyInfo babyinfo = userinfo.babylist[mID];
					// fill in defaults for fields the request needs
					if (babyinfo.baby_birthday == null) {
						babyinfo.baby_birthday = "0000-00-00";
					}
					if (babyinfo.baby_weight == null) {
						babyinfo.baby_weight = "1";
					}

					if (babyinfo.baby_height == null) {
						babyinfo.baby_height = "1";
					}
					// The progress dialog stays up until netHandle dismisses it on the
					// set_budiu_info response.
					mDialog.showPDnow("正在提交数据请稍候...");
					NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, babyinfo.baby_nickname, babyinfo.baby_gender, relation, babyinfo.baby_icon, babyinfo.baby_birthday, babyinfo.baby_height,
							babyinfo.baby_weight);
				}else if(!TextUtils.isEmpty(relation)){	
					// no baby bound yet: pass the relation back to the calling views
					Request rqt1 = new Request();
					Bundle relation_data = new Bundle();
					// Inner action type 103 carries the chosen relation as a plain string. The
					// same request is sent to the monitor view and the baby-info view.
					relation_data.putInt("view_action_type", 103);
					relation_data.putString("view_action_result", relation);
					rqt1.putExtra("view_action_type", 2);
					rqt1.putExtra("view_action_result", relation_data);
					updateView(R.id.view_monit_baby, rqt1);
					
					Request rqt2 = new Request();
					Bundle relation_data1 = new Bundle();
					relation_data1.putInt("view_action_type", 103);
					relation_data1.putString("view_action_result", relation);
					rqt2.putExtra("view_action_type", 2);
					rqt2.putExtra("view_action_result", relation_data1);
					updateView(R.id.view_baby_info, rqt2);
					
					// Closing is posted to the UI thread after both views have been updated, and
					// it goes to the same target as the back button.
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							Request back = new Request();
							back.putExtra("view_action_type", 3);
							if(AppContext.getInstance().getCurAct() instanceof LoginActivity){
								updateView(R.id.p_view_login, back);
							}else{
								updateView(R.id.activity_main, back);
							}
						}
					});	
				}
				break;
			default:
				break;
			}
		
		}
	}

}
