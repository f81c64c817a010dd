/*
 * Shows a disclaimer text page under a title bar whose left button leaves the screen. Taps on that
 * button are handed to MonkeyClick, and onClickMonkey answers them by sending a Request with
 * view_action_type 3 to the activity_main view. onCome and onSkinChange put the skinned back icon
 * and title in the bar, and onLeave repeats the drawable call with its last flag set to false.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;

/**
 * 免责条款
 * 
 */
public class View_Voice extends LVCBase implements OnClickListener ,CallBackClickHandler{

	public View_Voice(Context context) {
		super(context);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();
		// RelativeLayout.LayoutParams takes pixels, so the left bar area gets a fixed 180 px width
		// at any screen density and fills the bar's height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setLayoutParams(lp);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_content_voice)).setText(R.string.mianze_content);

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
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {

		Bar.showTitleView(this, R.string.mianzetiaokuan);

		// showLeftView places the back drawable in the bar, and its result is passed to
		// getSkinDrawable; delSkin makes the same call with false as the last argument, so onCome
		// and onLeave pass opposite flags.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, true);
	}

	public void delSkin() {

		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, false);
	}

	@Override
	public void onClickMonkey(int clickid,String par1,String par2,AdapterView<?> parent,
			  View view, int position) {
		// A null view has no id to switch on, so the tap is dropped before a Request is built.
		if (view == null) {
			return;
		}

		Request rqt = new Request();
		switch (view.getId()) {
		case R.id.bar_rl_left:

			rqt.putExtra("view_action_type", 3);

			updateView(R.id.activity_main, rqt);

			break;

		}

	}

	@Override
	public void onClick(View v) {
		// The tap is handed to the MonkeyClick singleton together with this, the
		// CallBackClickHandler whose onClickMonkey carries out the action.
		MonkeyClick.getInstance().onClick(0,null,null,null,v,-1,this);
	}

	
}
