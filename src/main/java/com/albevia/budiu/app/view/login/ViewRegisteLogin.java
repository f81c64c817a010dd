/*
 * Final registration screen, whose only action is the OK button. It asks the parent login view,
 * with action type 0, to show the user registration view. changeSkin and delSkin do nothing, and
 * viewHandle ignores incoming requests.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;

public class ViewRegisteLogin extends LVCBase implements View.OnClickListener,CallBackClickHandler {

	public ViewRegisteLogin(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
        //加载界面
        setBackgroundResource(R.color.color_bg);
	}
	@Override
	public void init(){
		super.init();
		Button login = (Button) findViewById(R.id.btn_ok_button_arl);
		login.setOnClickListener(this);
	}

	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
	}
	
	public void delSkin(){
	}
	
	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v != null) {
			switch (v.getId()) {
			// Same request shape ViewRegisteIdentyCode sends after a code is accepted: type 0 plus
			// the target view id, passed to the parent login view.
			case R.id.btn_ok_button_arl:
				Request rqt = new Request();
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_registe_user);
				
				updateView(R.id.p_view_login, rqt);
				break;
			default:
				break;
			}
		}
	}
}
