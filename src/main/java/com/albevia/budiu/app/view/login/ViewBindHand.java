/*
 * Screen for typing a device serial number and checking it with the server. A tap on any of the
 * three registered views hides the keyboard and goes through MonkeyClick back into onClickMonkey.
 * The next button stores the trimmed text, shows a progress dialog and requests
 * requestUserBudiuExists under this view's identity. netHandle accepts only replies tagged with
 * that identity and the budiu_exists api, parses them on ThreadHandler and posts dialog work to
 * UIHandler. On a data value of "1" it saves the serial, closes through the login or main
 * container, and 500 ms later asks the view recorded by viewHandle to show view_baby_info.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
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
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewBindHand extends LVCBase implements View.OnClickListener , CallBackClickHandler{
	public static final String TAG = ViewBindHand.class.getSimpleName();
	private DialogUtils mDialog  = DialogUtils.getInstance();
	private EditText mEdtMac;
	/**
	 * Set just before the request so the reply handler can save it under cur_bind_baby_mac, and
	 * cleared in onCome so an earlier entry is never saved.
	 */
	private String mMacStr;
	/**
	 * Filled only by a viewHandle request of action type 7; it is -1 when that request carried no
	 * result.
	 */
	private int mComeFromViewId;

	public ViewBindHand(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void init() {
		super.init();
		
		// The screen view has no case in onClickMonkey, so tapping it only hides the keyboard.
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_abh).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this); 
		mEdtMac = (EditText) findViewById(R.id.edt_cdkey_abh);
		EditUtil.fixEditTextBug(mEdtMac);
		EditUtil.showInputLenthMethop(mEdtMac, mDialog, 15);//最大输入15
	}
	
	@Override
	public void onCome(){
	    // Applies the title bar skin on every entry, paired with delSkin in onLeave.
	    changeSkin();
		mMacStr = null;
		if(mEdtMac != null)
			mEdtMac.setText("");
	}

	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(getContext(), mEdtMac);
		delSkin();
	}
	
	@Override
	public void viewHandle(Request data) {
		if (data == null)
			return;

		switch (data.getIntExtra("view_action_type", -1)) {
		case 7:
			Log.i(TAG, "viewHandle VIEW_ACTION_COMEFROM");
			mComeFromViewId = data.getIntExtra("view_action_result", -1);
			break;
		default:
			break;
		}
	}

	@Override
	public void netHandle(final Request data) {
		if (data == null)
			return;

		// Replies to other views' requests carry a different what_from and are ignored here.
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}

		if ("budiu_exists".equals(data.getStringExtra("net_response_api"))) {
			// JSON parsing runs on the worker thread, and all dialog calls are posted back through
			// UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {

				@Override
				public void run() {
					final String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					
					switch (data.getIntExtra("net_response_type", -1)) {
			        case 0:
			            Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
			            if (obj == null) {
			                Log.i(TAG, "Invalid response data!");
			                UIHandler.getInstance().post(new Runnable() {

			                    @Override
			                    public void run() {
			                        mDialog.DisMissPDnow();
			                        mDialog.showPDautoClose("Invalid response data");
			                    }
			                });
			                return;
			            }
			            UIHandler.getInstance().post(new Runnable() {
							
							@Override
							public void run() {
								mDialog.DisMissPDnow();
							}
						});
			            if ("budiu_exists".equals(data.getStringExtra("net_response_api"))) {
			                String str = obj.get("data").getAsString();
			                
			                // The data field decides the outcome: "1" means the serial exists, "2"
			                // shows no_num_erro, and any other value shows no_num_erro_hand.
			                if ("1".equals(str)) {
			                	AppData.getInstance().putString("cur_bind_baby_mac", mMacStr);
			                	Request rqt = new Request();
			            		rqt.putExtra("view_action_type", 3);
			            		// Action type 3 goes to p_view_login while LoginActivity is
			            		// current and to activity_main otherwise, the same choice as the
			            		// back button.
			            		if(AppContext.getInstance().getCurAct() instanceof LoginActivity){
			            			updateView(R.id.p_view_login, rqt);
			            		}
			            		else{
			            			updateView(R.id.activity_main, rqt);
			            		}
			            		
			            		// Posted 500 ms later, so it runs after the close request above
			            		// has been sent; it is skipped when mComeFromViewId is -1.
			            		UIHandler.getInstance().post(new Runnable() {
								
									@Override
									public void run() {
										if(mComeFromViewId != -1){
											Request rqt = new Request();
											rqt.putExtra("view_action_type", 0);
											rqt.putExtra("view_action_result", R.id.view_baby_info);
											updateView(mComeFromViewId, rqt);
										}
									}
								}, 500);
			            		
			                }
			                else if("2".equals(str)){
			                	UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										mDialog.showPDautoClose(AppContext.getInstance().getContext().getString(R.string.no_num_erro));
									}
								});
			                	
			                }
			                else{//查询失败，则提示
			                	UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										mDialog.showPDautoClose(AppContext.getInstance().getContext().getString(R.string.no_num_erro_hand));
									}
								});
			                	
			                }
			            }
			            break;
			        case 1:
			            Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
			            if (obj == null) {
			                Log.i(TAG, "Invalid response data!");
			                UIHandler.getInstance().post(new Runnable() {
								
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose("Invalid response data");
								}
							});
			                return;
			            }
			            // On failure the server's data field is used as the message text, and
			            // nothing is shown when it is empty.
			            String str = obj.get("data").getAsString();
			            UIHandler.getInstance().post(new Runnable() {
							
							@Override
							public void run() {
								mDialog.DisMissPDnow();
								if (!TextUtils.isEmpty(str)) {
							        mDialog.showPDautoClose(str);
							    }
							}
						});
			            break;
			        default:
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
	 * Called from onCome and onSkinChange, so a skin switch while the screen is shown reapplies
	 * the title, button background and back icon.
	 */
	public void changeSkin() {
	    Bar.showTitleView(this, R.string.bind_hand);
	    findViewById(R.id.btn_next_button_abh).setBackgroundResource(R.drawable.btn_bg_color_selector);
	    View img = Bar.showLeftView(this, 1, R.drawable.common_top_left);
	    SkinTools.getSkinDrawable(img, "common_top_left", 1, true);
	}
	
	/**
	 * Looks up the same back icon and name as changeSkin but passes false as the last flag.
	 */
	public void delSkin() {
        View img = Bar.showLeftView(this, 1, R.drawable.common_top_left);
        SkinTools.getSkinDrawable(img, "common_top_left", 1, false);
    }

	@Override
	public void onClick(View v) {
		EditUtil.hideInputMethod(getContext(), mEdtMac);
		// Passes this as the callback and the tapped view, which MonkeyClick hands on to
		// onClickMonkey, where the view id chooses the action.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,AdapterView<?> parent, View view, int position) {
		if (null == view) {
            return;
        }
		switch(view.getId()){
		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey back_button");
			Request rqt = new Request();
			rqt.putExtra("view_action_type", 3);
			if(AppContext.getInstance().getCurAct() instanceof LoginActivity){
    			updateView(R.id.p_view_login, rqt);
    		}
    		else{
    			updateView(R.id.activity_main, rqt);
    		}
			break;
		case R.id.btn_next_button_abh:
			final String mac = mEdtMac.getText().toString().trim();
			// An input of only spaces trims to empty, so it shows the message and sends no
			// request.
			if(TextUtils.isEmpty(mac)){
				mDialog.showPDautoClose("序列号不能为空！");
			}
			else {
				mMacStr = mac;
				// With no current user a toast is shown and no request is sent, although mMacStr
				// has already been set; onCome clears it again.
				UserInfo cur_user = (UserInfo) Constants.getObject("obj_cur_user_info");
				if(cur_user != null){
				    mDialog.showPDnow("正在获取数据请稍候...");
				    NetAPI.requestUserBudiuExists(getIdentity(), cur_user.uid, mac);
				}
				else{
					mDialog.showToast(R.string.usermsg_erro);
				}
			}
			break;
		}
	}

}
