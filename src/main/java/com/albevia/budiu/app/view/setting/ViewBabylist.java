/*
 * Shows the current user's babies as a list and navigates when a row is tapped. Each time the view
 * is entered, onCome reskins the bar and rows and rebuilds the list from the shared user object
 * stored in Constants under "obj_cur_user_info". A user with no babies is sent straight to the
 * bind-device view instead. Tapping a row sends that baby's mac to the monitor view and then asks
 * the main activity to switch to it. The add row leads to the bind-device view, the back bar
 * closes this view, and leaving undoes the skin drawables.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 婴幼儿列表
 */
public class ViewBabylist extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {

	public static final String TAG = ViewBabylist.class.getSimpleName();

	private DialogUtils mDialog = DialogUtils.getInstance();

	private ListView lv_babylist;

	private ImageView img_addbaby, img_right_addbaby;

	/**
	 * Row data for BabyListAdapter, one map per baby keyed by the KEY_ constants; the same list is
	 * cleared and refilled on each rebuild.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public ViewBabylist(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/**
	 * Sets the ListView's height to the sum of all its rows plus the dividers between them, so
	 * every row is laid out at full height. Each row is built through the adapter and measured
	 * with unspecified specs. For example, 3 rows of 100 px and a 2 px divider give 300 + 2 × 2 =
	 * 304 px. Does nothing when no adapter is set.
	 */
	void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Rebuilds the rows from the current user and sets a new adapter each time. The list is
	 * cleared first so re-entering the view does not duplicate rows. With no user nothing changes;
	 * with a null or empty baby array the main activity is told to show the bind-device view.
	 */
	public void initBabyList() {

		UserInfo userinfo = (UserInfo) Constants
				.getObject("obj_cur_user_info");
		if (userinfo != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			if (userinfo.babylist != null && userinfo.babylist.length > 0) {
				for (int i = 0; i < userinfo.babylist.length; i++) {

					// Also writes the computed age back into the shared baby object as a string,
					// so other code reading that object sees it.
					userinfo.babylist[i].baby_age = String
							.valueOf(getAge(userinfo.babylist[i].baby_birthday));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(KEY_NAME, userinfo.babylist[i].baby_nickname);
					// 默认头像
					map.put(KEY_AVATAR, R.drawable.common_default_red);
					map.put(KEY_QR, R.drawable.common_qr);
					map.put(KEY_FORWARD, R.drawable.common_right_grey);
					map.put(KEY_MAC, userinfo.babylist[i].mac);
					map.put(KEY_SEX, userinfo.babylist[i].baby_gender);
					// The age is computed again here and stored as an Integer for the adapter.
					map.put(KEY_AGE, getAge(userinfo.babylist[i].baby_birthday));
					list.add(map);
				}
				BabyListAdapter babyAdapter = new BabyListAdapter(getContext(),
						list);
				lv_babylist.setAdapter(babyAdapter);
				// Must follow setAdapter, since the height is measured from the adapter's rows.
				setListViewHeightBasedOnChildren(lv_babylist);
				lv_babylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Rereads the shared user at click time; position indexes its baby array,
						// which matches the row order built above as long as that array is
						// unchanged.
						UserInfo userinfo = (UserInfo) Constants
								.getObject("obj_cur_user_info");

						Request rqt = new Request();
						Bundle bind = new Bundle();
						// The inner bundle carries action type 104 and the selected mac, wrapped
						// in an outer request of type 2 for the monitor view.
						int type = 104;
						bind.putInt("view_action_type", type);
						bind.putString("user_baby_mac",
								userinfo.babylist[position].mac);
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", bind);
						updateView(R.id.view_monit_baby, rqt);

						// The monitor view receives the mac first, then the main activity is asked
						// (type 0, result = target view id) to switch to it.
						Request rqt1 = new Request();
						rqt1.putExtra("view_action_type", 0);
						rqt1.putExtra("view_action_result",
								R.id.view_monit_baby);
						updateView(R.id.activity_main, rqt1);

					}

				});
			} else {
				Request rqt1 = new Request();
				rqt1.putExtra("view_action_type", 0);
				rqt1.putExtra("view_action_result",
						R.id.view_bind_device);
				updateView(R.id.activity_main, rqt1);
			}
		}

	}

	/**
	 * Returns the difference between the current year and the birthday's year; month and day are
	 * ignored. A birthday year three below the current one gives 3. A year equal to or after the
	 * current one gives 0, and a null or unparseable string (the format expected is "yyyy-MM-dd")
	 * is logged and also gives 0.
	 */
	private int getAge(String birthday) {
		int iage = 0;

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Holds the current year.
		int month = calendar.get(Calendar.YEAR);

		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			calendar.setTime(date);
			iage = calendar.get(Calendar.YEAR);
			if (iage < month) {
				iage = month - iage;
			} else {
				iage = 0;
			}
		} catch (Exception e) {
			Log.i(TAG, e);
		}
		return iage;
	}

	@Override
	public void init() {
		super.init();

		lv_babylist = (ListView) findViewById(R.id.lv_babylist_as);
		// 针对 android 2.3 以上系统 边框的一个效果，是否要回退到 2.3系统
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// The method exists only from API level 9, so older systems skip this call.
			lv_babylist.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.re_addbaby_vs).setOnClickListener(this);
		img_right_addbaby = (ImageView) findViewById(R.id.img_right_addbaby);
		img_addbaby = (ImageView) findViewById(R.id.img_addbaby);

	}

	@Override
	public void onCome() {
		// The skin is applied before the list is built; onLeave reverses it through delSkin.
		changeSkin();
		initBabyList();

	}

	@Override
	public void viewHandle(Request data) {

	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "==" + data);
		if (data == null) {
			return;
		}
		// Drops responses whose what_from is not this view's identity.
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}

	}

	@Override
	public void onSkinChange() {
		changeSkin();

	}

	/**
	 * Applies skinned drawables (flag true) to the back arrow, add icon and row arrow, and sets
	 * the title and the add row's background; delSkin repeats the drawable calls with false.
	 */
	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, true);
		Bar.showTitleView(this, R.string.babylist_settings);

		findViewById(R.id.re_addbaby_vs).setBackgroundResource(
				R.drawable.item_bg_color_selector);
		SkinTools.getSkinDrawable(img_addbaby, "babylist_add", 1, true);
		SkinTools.getSkinDrawable(img_right_addbaby, "common_right_grey", 1, true);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(img_addbaby, "babylist_add", 1, false);
		SkinTools.getSkinDrawable(img_right_addbaby, "", 1, false);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
	}

	/**
	 * Puts the drawable at the start of the TextView at its minimum size. setCompoundDrawables
	 * draws nothing unless bounds are set, hence setBounds first.
	 */
	public void setTextImag(TextView textview, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textview.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View view) {
		// Clicks are passed to MonkeyClick with this view as the callback handler; the handling
		// itself is in onClickMonkey.
		MonkeyClick.getInstance()
				.onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {

			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");
				// Type 3 sent to the main activity is the back action these views use.
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main, rqt);
				break;
			case R.id.re_addbaby_vs:
				Log.i(TAG, "onClickMonkey addbaby_button");
				addBaby();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same request as the empty-list case: switch the main activity to the bind-device view.
	 */
	private void addBaby() {
		Request rqt1 = new Request();
		rqt1.putExtra("view_action_type", 0);
		rqt1.putExtra("view_action_result",
				R.id.view_bind_device);
		updateView(R.id.activity_main, rqt1);
	}

	/**
	 * Keys of each row map handed to BabyListAdapter.
	 */
	static final String KEY_NAME = "name";
	static final String KEY_AVATAR = "avatar";
	static final String KEY_QR = "qr";
	static final String KEY_FORWARD = "forward";
	static final String KEY_MAC = "mac";
	static final String KEY_SEX = "sex";
	static final String KEY_AGE = "age";
}
