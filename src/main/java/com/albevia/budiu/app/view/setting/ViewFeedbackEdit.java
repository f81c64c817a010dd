/*
 * A settings page with one text box and a live character counter, whose text is sent from the
 * bar's right button. Clicks go through MonkeyClick to onClickMonkey, which either sends action 3
 * to activity_main or calls sendFeedback; sendFeedback opens a progress dialog and starts the
 * request. Replies arrive in netHandle. For set_feedback it closes the dialog, and on success it
 * clears the box, requests the points event and sends action 3. The later set_user_jifen reply
 * carries the new total on to JifenActivity, and all view work from replies is posted to
 * UIHandler.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 意见反馈
 * Sends the typed text as set_feedback (row 24). Once the server took it, the Feedback points
 * event is sent (set_user_jifen, row 45) and the account's new points show in JifenActivity.
 */
public class ViewFeedbackEdit extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewFeedbackEdit.class.getSimpleName();
	/** 反馈来源：Android客户端 (the same "2" the version check sends as the system) */
	private static final String FEEDBACK_TYPE = "2";
	/** 反馈类别：意见建议 */
	private static final String FEEDBACK_CLASS = "1";
	/**
	 * Used as the counter's denominator, giving text such as "12/200".
	 */
	private static final int MAX_LENGTH = 200;
	/**
	 * A single shared instance, so the progress dialog that sendFeedback opens is the one
	 * netHandle closes.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText edt_feedback;
	private TextView tv_count;

	public ViewFeedbackEdit(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		edt_feedback = (EditText) findViewById(R.id.edt_feedback_fe);
		tv_count = (TextView) findViewById(R.id.tv_feedback_count_fe);
		EditUtil.fixEditTextBug(edt_feedback);
		edt_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") after a successful send, so the
				// counter then drops back to "0/200".
				tv_count.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	public void onCome() {
		changeSkin();
		// Set on each visit, so the counter is correct before the first edit.
		tv_count.setText(edt_feedback.getText().length() + "/" + MAX_LENGTH);
	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "==" + data);
		// Replies for every view come through here. what_from must equal this view's identity,
		// which each request passes as its first argument.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		String api = data.getStringExtra("net_response_api");
		int type = data.getIntExtra("net_response_type", -1);
		JsonObject obj = (JsonObject) new JsonParser().parse(data.getStringExtra("net_response_result"));
		if ("set_feedback".equals(api)) {
			// Closed whatever the outcome of set_feedback; the points request opened no dialog, so
			// its reply needs none.
			mDialog.DisMissPDnow();
			// Type 0 is success and 1 is failure; any other value only closes the dialog.
			if (type == 0) {
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// Clearing the box means the page starts empty the next time it is shown.
						edt_feedback.setText("");
						mDialog.showToast(getResources().getString(R.string.p12_feedback_ok));
						UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
						if (userinfo != null) {
							// The points request carries this view's identity, so its reply
							// returns through this same netHandle as set_user_jifen.
							NetAPI.requestIntegralEvent(getIdentity(), userinfo.uid, Constants.EVENT_FEEDBACK);
						}
						Request back = new Request();
						back.putExtra("view_action_type", 3);
						updateView(R.id.activity_main, back);
					}
				});
			} else if (type == 1) {
				// On failure the server's text in data is shown. A missing body or data falls back
				// to a fixed message, and an empty text shows nothing.
				JsonElement msg = obj == null ? null : obj.get("data");
				final String str = msg == null ? "Invalid response data"
						: JsonUtil.getText(msg);
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(str)) {
							mDialog.showToast(str);
						}
					}
				});
			}
		} else if ("set_user_jifen".equals(api) && type == 0) {
			// data: {jifen: the account's points after the event, add: the points it gave}.
			JsonElement result = obj == null ? null : obj.get("data");
			// If data is not an object, or jifen is missing or not a primitive, nothing is opened.
			JsonElement sum = result != null && result.isJsonObject() ? result.getAsJsonObject().get("jifen") : null;
			if (sum != null && sum.isJsonPrimitive()) {
				// Read as a string, so a numeric total is passed on in text form.
				final String jifen_sum = sum.getAsString();
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getContext(), JifenActivity.class);
						intent.putExtra(Constants.EVENT_TYPE, Constants.EVENT_FEEDBACK);
						intent.putExtra(Constants.JIFEN_SUM, jifen_sum);
						// The points page opens only when a current activity is known; otherwise
						// it is skipped.
						if (AppContext.getInstance().getCurAct() != null) {
							AppContext.getInstance().getCurAct().startActivity(intent);
						}
					}
				});
			}
		}
	}

	private void sendFeedback() {
		String text = edt_feedback.getText().toString().trim();
		// The text is trimmed first, so text of only spaces counts as empty and is not sent.
		if (TextUtils.isEmpty(text)) {
			mDialog.showPDautoClose(getResources().getString(R.string.p12_feedback_empty));
			return;
		}
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// Without a cached user there is no uid to send, so the click does nothing and no dialog
		// opens.
		if (userinfo == null) {
			return;
		}
		mDialog.showPDnow("正在提交数据请稍候...");
		NetAPI.requestFeedBack(getIdentity(), userinfo.uid, FEEDBACK_TYPE, text, FEEDBACK_CLASS);
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, true);
		Bar.showTitleView(this, R.string.p12_feedback);
		Bar.showRightView(this, 0, R.string.p12_feedback_send);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
	}

	@Override
	public void onClick(View v) {
		// The click goes to MonkeyClick with this view as the callback, and the real handling is
		// in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.bar_rl_left:
			Request rqt = new Request();
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.bar_rl_right:
			Log.i(TAG, "onClickMonkey send_button");
			sendFeedback();
			break;
		default:
			break;
		}
	}
}
