/*
 * First step of password recovery: checks the format of the entered phone number, asks the server
 * whether it is registered and, if it is, requests a verification code before switching to the
 * code-entry view. onClickMonkey runs the local check and sends requestUserIsExists. netHandle
 * handles the reply on ThreadHandler and posts all dialog work to UIHandler. An is_exists reply
 * whose data is 1 leads to requestUserVercode, and a successful get_vercode reply hands mPhoneNum
 * to the code view. The progress dialog opened on the click stays up through this chain until a
 * reply closes it.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewForgetPasswordPhone extends LVCBase implements
		View.OnClickListener,CallBackClickHandler {
	public final static String TAG = ViewForgetPasswordPhone.class
			.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText mPhone;
	/**
	 * Number from the last Next click: it holds input that passed isMobileNo and is cleared to
	 * empty otherwise; it is reused for the code request and handed to the code view.
	 */
	private String mPhoneNum;

	@Override
	public void onClick(View view) {
		// Hides the keyboard, then hands the click and this handler to MonkeyClick for
		// onClickMonkey.
		EditUtil.hideInputMethod(getContext(), mPhone);
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	public ViewForgetPasswordPhone(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.screen).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_left))
		.setOnClickListener(this);
		
		findViewById(R.id.btn_next_button_afpp).setOnClickListener(this);

		mPhone = (EditText) findViewById(R.id.edt_phonenumber_afpp);
		EditUtil.fixEditTextBug(mPhone);
		// The 11 passed here matches the length that isMobileNo accepts.
		EditUtil.showInputLenthMethop(mPhone, mDialog, 11);
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(final Request data) {
		// Only replies whose what_from equals getIdentity() are handled, and the work is moved
		// onto ThreadHandler, with all UI changes posted back through UIHandler.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					// is_exists answers requestUserIsExists from the Next button.
					if ("is_exists".equals(data.getStringExtra("net_response_api"))) {		
						// 相应结果提取json数据
						final String result = data
								.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						final JsonObject obj = (JsonObject) parser.parse(result);
		
						switch (data.getIntExtra("net_response_type", -1)) {
						// 请求成功
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							// A null object closes the progress dialog and shows a generic
							// message.
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});
								break;
							}
		
							// 存在-发送手机验证码
							if (1 == obj.get("data").getAsInt()) {
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										NetAPI.requestUserVercode(getIdentity(),
												mPhoneNum);
									}
								});
							}
							
							// 不存在弹窗提示
							else {
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("\u624b\u673a\u53f7\u672a\u6ce8\u518c\uff01");
									}
								});
							}
							break;
		
						// 请求失败
						case 1:
							// Failure closes the dialog and shows the server text, read from data
							// through JsonUtil.getText.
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
								break;
							}
							final String message = JsonUtil.getText(obj.get("data"));
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose(message);
								}
							});
							break;
						default:
							break;
						}
					}
		
					// 获取验证码请求
					else if ("get_vercode"
							.equals(data.getStringExtra("net_response_api"))) {
						final String result = data
								.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						final JsonObject obj = (JsonObject) parser.parse(result);
		
						switch (data.getIntExtra("net_response_type", -1)) {
						// 请求成功
						case 0:
							// On success the dialog is closed, the number goes to the code view as
							// action type 2, and then the login container gets type 0 with that
							// view's id; the number is delivered before the second request is
							// sent.
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
		
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									mDialog.DisMissPDnow();
								}
							});
							// 跳转到输入验证码界面
							Request rqt = new Request();
							Bundle userInfo = new Bundle();
							userInfo.putString("user_phone", mPhoneNum);
							rqt.putExtra("view_action_type", 2);
							rqt.putExtra("view_action_result", userInfo);
							updateView(R.id.view_forget_password_cdkey, rqt);
		
							rqt = new Request();
							rqt.putExtra("view_action_type", 0);
							rqt.putExtra("view_action_result",
									R.id.view_forget_password_cdkey);
							updateView(R.id.p_view_login, rqt);
							break;
		
						// 请求失败
						case 1:
							// Failure is handled as in the is_exists branch: the dialog is closed
							// and either a generic message or the server text is shown.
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
								break;
							}
							final String message = JsonUtil.getText(obj.get("data"));
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose(message);
								}
							});
		
							break;
						default:
							break;
						}
					}
				}
			});
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	@Override
	public void onCome() {
		// Calls the base arrival hook, then reapplies the skin.
		super.onCome();
		changeSkin();
	}

	@Override
	public void onLeave() {
		// Unlike the code view, leaving keeps the typed number in the field.
		EditUtil.hideInputMethod(getContext(), mPhone);
		delSkin();
	}

	/**
	 * Sets the title, the button background and the skinned back icon; delSkin repeats the
	 * back-icon call with false.
	 */
	public void changeSkin() {
		Bar.showTitleView(this, R.string.getback_password);
		findViewById(R.id.btn_next_button_afpp).setBackgroundResource(
				R.drawable.btn_bg_color_selector);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_left),
				"common_top_left", 1, true);
	}

	public void delSkin(){
		SkinTools.getSkinDrawable(Bar.showLeftView(this,1,R.drawable.common_top_left),"common_top_left",1,false);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			
			// Tapping the background only hides the keyboard.
			case R.id.screen:
			 	EditUtil.hideInputMethod(getContext(), mPhone);
			 	break;

			// 返回上一页
			case R.id.bar_rl_left:
				// Back sends action type 3 to the login container.
				Log.i(TAG, "onClickMonkey back_button");
				rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.p_view_login, rqt);
				break;

			// 点击下一步
			case R.id.btn_next_button_afpp:
				// 获取输入的手机号，判断手机号是否合法
				mPhoneNum = mPhone.getText().toString().trim();

				// Only a valid number starts the existence check behind a progress dialog; an
				// invalid number clears mPhoneNum and shows an auto-closing message.
				if (isMobileNo(mPhoneNum)) {
					mDialog.showPDnow("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u8bf7\u7a0d\u5019...");
					NetAPI.requestUserIsExists(getIdentity(), mPhoneNum);
				} else {
					mPhoneNum = "";
					mDialog.showPDautoClose("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff01");
				}

				break;
			default:
				break;

			}
		}
	}

	/**
	 * matches() requires the whole string to fit the pattern: 1, then one of 3, 4, 5, 7 or 8, then
	 * exactly 9 digits, for 11 characters in all. An 11-digit number starting with 13 passes; one
	 * starting with 12, one with 10 digits, or an empty string fails.
	 */
	private boolean isMobileNo(String mobiles) {
		Pattern p = Pattern.compile("[1][34578]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
