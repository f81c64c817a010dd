/*
 * Drives a password-reset screen in the login flow. viewHandle stores the phone number and cd key
 * handed over by an earlier step. The finish button sends them with the typed password through
 * NetAPI.requestSetPwd, tagged with this view's identity. netHandle accepts only replies for that
 * identity and the "set_password" API. On success it shows a confirmation dialog whose button
 * saves the credentials to AppData and restarts the login view; on failure it toasts the server's
 * message.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.R;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewForgetPasswordReset extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewForgetPasswordReset.class.getSimpleName();

    private EditText mPwd;

    /**
     * Filled only when the success dialog's button is pressed, read back from mPwd at that moment.
     */
    private String mPwdNum;
    /**
     * Stays null until viewHandle gets action type 2, and requestSetPwd is sent whatever these
     * fields hold.
     */
    private String mPhoneNum;
    private String mCDKey;

    private DialogUtils mDialog = DialogUtils.getInstance();

    public ViewForgetPasswordReset(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_bg);
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.screen).setOnClickListener(this);
        findViewById(R.id.btn_finish_button_arp).setOnClickListener(this);

        mPwd = (EditText)findViewById(R.id.edt_pwd_arp);
        EditUtil.fixEditTextBug(mPwd);
        EditUtil.showInputLenthMethop(mPwd, mDialog, 12);
    }

    @Override
    public void onCome() {
        changeSkin();
    }

    @Override
    public void onLeave() {
        // Hides the keyboard before delSkin runs, so it does not stay open once the view is left.
        EditUtil.hideInputMethod(getContext(), mPwd);
        delSkin();
    }

    @Override
    public void viewHandle(Request data) {
        if (data == null) return;

        // A missing type defaults to -1, which matches no case, so the request is ignored.
        final int action_type = data.getIntExtra("view_action_type", -1);
        switch (action_type) {
            case 2: /** phone number message */ {
                Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
                Bundle user_phone = data.getBundleExtra("view_action_result");
                if(user_phone != null) {
                    // Each type 2 message overwrites both fields; a key missing from the bundle
                    // leaves that field null.
                    mPhoneNum = user_phone.getString("user_phone");
                    mCDKey =  user_phone.getString("user_cdkey");
                }
            } break;
        }
    }

    @Override
    public void netHandle(Request data) {
        // Replies meant for another view, or for any API but "set_password", are dropped before
        // any parsing.
        if (data == null
                || data.getIntExtra("what_from", -1) != getIdentity()
                || !"set_password".equals(data.getStringExtra("net_response_api"))) return;

        String result = data.getStringExtra("net_response_result");

        JsonParser parser = new JsonParser();
        // Parsed once up front, but only the failure branch reads obj.
        final JsonObject obj = (JsonObject)parser.parse(result);

        final int nRequestType = data.getIntExtra("net_response_type", -1);
        switch (nRequestType) {
            case 0: /** success */ {
                Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                // All dialog work runs in a Runnable posted to UIHandler, not inline in netHandle.
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog opened by the finish button before the
                        // confirmation dialog appears.
                        mDialog.DisMissPDnow();
                        mDialog.showDialogCB(true,AppContext.getInstance().getContext().getString(R.string.password_setting),
                                AppContext.getInstance().getContext().getString(R.string.dialog_thonk),new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        mDialog.DisMissDialog();
                                        mPwdNum = mPwd.getText().toString().trim();
                                        // The phone number comes from viewHandle, while the
                                        // password is read from mPwd and trimmed, as when it was
                                        // sent.
                                        AppData.getInstance().putString("user_phone", mPhoneNum);
                                        AppData.getInstance().putString("user_password", mPwdNum);

                                        // When the parent is not a LoginView, the credentials are
                                        // still saved, but no navigation happens.
                                        if(getParent() != null && getParent() instanceof LoginView) {
                                            final LoginView login = (LoginView)getParent();
                                            // The parent is marked as end node before the login
                                            // view is started in a second posted Runnable.
                                            login.setEndNode(true);
                                            UIHandler.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Request rqt = new Request();
                                                    rqt.setClass(LoginView.class);
                                                    rqt.putExtra("view_id_key", R.id.view_login);
                                                    login.startView(rqt);
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                });
            } break;
            case 1: /** failure */ {
                Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                if (obj == null) {
                    Log.i(TAG, "Invalid response data!");
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.showToast("Invalid response data");
                        }
                    });
                } else {
                    // The server's message is taken from the "data" member, and an empty message
                    // shows no toast.
                    final String str = obj.get("data").getAsString();
                    UIHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(str))
                                mDialog.showToast(str);
                        }
                    });
                }
            } break;
        }
    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    public void changeSkin() {
        // Re-applied on each onCome and skin change, together with the bar title and the left bar
        // icon.
        findViewById(R.id.btn_finish_button_arp).setBackgroundResource(R.drawable.btn_bg_color_selector);

        Bar.showTitleView(this, R.string.getback_password);
        // Passes true to SkinTools here, while delSkin makes the same call with false, pairing
        // onCome with onLeave.
        SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_left), "common_top_left", 1, true);
    }

    public void delSkin() {
        SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_left), "common_top_left", 1, false);
    }

    @Override
    public void onClick(View view) {
        EditUtil.hideInputMethod(getContext(), mPwd);
        // The keyboard is hidden on every click; the view and this handler then go to MonkeyClick
        // with click id 0 and position -1.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1,
                              String par2, AdapterView<?> parent, View view, int position) {
        // The ids below are matched against view.getId(), so a null view is handled as no click.
        if (view == null) 
        	return;

        // Only the back-button case puts anything into this request.
        Request rqt = new Request();
        switch (view.getId()) {
            case R.id.screen:
                EditUtil.hideInputMethod(getContext(), mPwd);
                break;
            case R.id.bar_rl_left: /** Bar back button */ {
                Log.i(TAG, "onClickMonkey back_button");
                // Action type 3 is sent to the parent login view to handle the back step.
                rqt.putExtra("view_action_type", 3);
                updateView(R.id.p_view_login, rqt);
            } break;
            case R.id.btn_finish_button_arp: {
                Log.i(TAG, "onClickMonkey finish_button");
                String password = mPwd.getText().toString().trim();
                // The trimmed password must be non-empty. The progress dialog shown here is closed
                // by DisMissPDnow in netHandle's success branch.
                if(!TextUtils.isEmpty(password)) {
                    mDialog.showPDnow("正在获取数据请稍候...");
                    NetAPI.requestSetPwd(getIdentity(), mPhoneNum, password, mCDKey);
                } else if(TextUtils.isEmpty(password)) {
                    // An empty password shows an auto-closing message and sends no request.
                    mDialog.showPDautoClose("密码不能为空！");
                }
            } break;
        }
    }
}
