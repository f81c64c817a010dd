/*
 * Shows the geofences of the baby stored under "obj_cur_baby_info" in Constants, as a swipeable
 * list. Entering the view, a refresh event or a successful enable, disable or delete response each
 * clears the list and calls NetAPI.requestGetFence. netHandle accepts only responses tagged with
 * this view's identity and parses the JSON on a ThreadHandler worker. Every widget change is
 * posted back through UIHandler. Row taps open MapActivity to edit a fence, the add button opens
 * it to create one, and each row's switch or swipe menu sends an enable, disable or delete
 * request.
 */
package com.albevia.budiu.app.view.safe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.MapActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.FenceInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenu;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuCreator;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuItem;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuListView;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class ViewFenceList extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewFenceList.class.getSimpleName();
	/**
	 * One dialog helper shared by every request here: each request shows a progress message, and
	 * any matching response dismisses it.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Three fence icons, picked per row by position modulo 3 in getView.
	 */
	private int mFenceIcon[] = new int[]{
		R.drawable.fence0, R.drawable.fence1, R.drawable.fence2
	};
	public ViewFenceList (Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/**
	 * Wires the title-bar back button and the add button to onClick. initListView then creates
	 * mFencesListAdapter, which onCome, viewHandle and netHandle dereference, so this must run
	 * before them.
	 */
	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.add_btn_lly_af).setOnClickListener(this);
		findViewById(R.id.add_btn_lly_af).setBackgroundResource(R.drawable.item_bg_color_selector);
		mFencesList = (SwipeMenuListView) findViewById(R.id.lv_fenceitem_list_af);
		mFencesList.setItemsCanFocus(false);
	    // setOverScrollMode exists only from API level 9, hence the version check.
	    if (Build.VERSION.SDK_INT >= 9) {
	        mFencesList.setOverScrollMode(OVER_SCROLL_NEVER);
	    }
		initListView();
	}

	/**
	 * Refreshes the title bar, then starts a fresh fetch. Nothing is requested when no current
	 * baby is stored.
	 */
	@Override
	public void onCome() {
		changeSkin();
		BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
		if (baby != null) {
			// The empty placeholder stays visible until a non-empty fence array arrives in
			// netHandle.
			findViewById(R.id.rl_nomessage_ly_af).setVisibility(View.VISIBLE);
			mDialog.showPDnow("正在获取数据请稍候...");
			// The old rows are dropped before the request, so stale fences never show while the
			// fetch is pending.
			mFencesListAdapter.setData(null);
			mFencesListAdapter.notifyDataSetChanged();
			NetAPI.requestGetFence(getIdentity(), baby.uid, baby.mac);
		}
	}

	private SwipeMenuListView mFencesList;
	private FenceListAdapter mFencesListAdapter;
	/**
	 * Builds the adapter with no data (getCount then returns 0), the swipe delete menu, and the
	 * row tap handler.
	 */
	private void initListView() {
		mFencesListAdapter = new FenceListAdapter(getContext(), null);
		mFencesList.setAdapter(mFencesListAdapter);

		// Each row gets a single red delete item, 90 dp wide with an 18-size white title, so index
		// is always 0 in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getContext());
				openItem.setBackground(new ColorDrawable(Color.RED));
				openItem.setWidth(ImageUtils.dip2px(getContext(), 90));
				openItem.setTitle(R.string.btn_del);
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};

		mFencesList.setMenuCreator(creator);
		mFencesList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Uses the adapter's bounds-checked getItem, so an out-of-range position yields
				// null and no request is sent.
				FenceInfo fence = (FenceInfo) mFencesList.getAdapter().getItem(position);
				BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
				if (fence != null && baby != null) {
					// The delete response comes back to netHandle as "delete_fence", which
					// triggers a refetch that drops the row.
					NetAPI.requestSafeDelFence(getIdentity(), baby.phone, fence.fence_id);
				}
				return false;
			}
		});
		mFencesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the add button, this passes the tapped FenceInfo as the "fence" extra.
				Activity act = AppContext.getInstance().getCurAct();
				if (act != null) {
					Intent intent = new Intent(act, MapActivity.class);
					intent.putExtra("view_type", 0); //默认地图 
					intent.putExtra("fence_type", 1); //1为编辑模式，0为添加模式
					intent.putExtra("fence", (FenceInfo) mFencesListAdapter.getItem(position));
					act.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onLeave() {
		// Makes the same left-bar icon call as changeSkin, but with false as the last argument.
		SkinTools.getSkinDrawable(Bar.showLeftView(this,
                1, R.drawable.common_top_leftwhite), "common_top_leftwhite",
                1, false);

	}


	@Override
	public void viewHandle(final Request data) {
		if(null != data){
			switch (data.getIntExtra("view_action_type", -1)) {
			case 5:
                Log.i(TAG, "viewHandle VIEW_ACTION_UPDATE");
                // The adapter and the request are touched on the UI thread, whatever thread
                // delivered the event.
                UIHandler.getInstance().post(new Runnable(){
					@Override
					public void run() {
						BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
						if (baby != null) {
							mFencesListAdapter.setData(null);
							mFencesListAdapter.notifyDataSetChanged();
							NetAPI.requestGetFence(getIdentity(), baby.uid, baby.mac);
						}
					}
                });
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void netHandle(final Request data) {
		// The what_from check drops responses to requests made by other views. Only the four fence
		// APIs below are handled.
		if(null != data && data.getIntExtra("what_from", -1) == this.getIdentity()){
			if("get_fence".equals(data.getStringExtra("net_response_api"))
					|| "enable_fence".equals(data.getStringExtra("net_response_api"))
					|| "disable_fence".equals(data.getStringExtra("net_response_api"))
					|| "delete_fence".equals(data.getStringExtra("net_response_api"))) {
				// The dialog is dismissed before parsing, so a response that fails to parse still
				// clears it.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						mDialog.DisMissPDnow();
					}
				});
				// Parsing runs off the UI thread; each widget change is posted back through
				// UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {
					public void run() {
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						JsonObject obj = (JsonObject) parser.parse(result);
						// net_response_type 0 is success and 1 is failure; any other value is
						// ignored once the dialog is gone.
						switch (data.getIntExtra("net_response_type", -1)) {

						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if(null== obj){
								Log.i(TAG,"Invalid response data!");
							}else{
								if("get_fence".equals(data.getStringExtra("net_response_api"))) {
									// Expects a body shaped like {"data":{"fences":[...]}}, which
									// Gson maps onto a FenceInfo array.
									JsonArray js_fences = obj.get("data").getAsJsonObject().get("fences").getAsJsonArray();
									Gson gson = new Gson();
									final FenceInfo[] fences = gson.fromJson(js_fences, new TypeToken<FenceInfo[]>(){}.getType());
									Log.i(TAG, "fences=" + Arrays.toString(fences));
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											// A null or zero-length array shows the placeholder
											// and clears the list; otherwise the placeholder hides
											// and the array becomes the adapter's data.
											if (fences == null || !(fences.length > 0)) {
												findViewById(R.id.rl_nomessage_ly_af).setVisibility(View.VISIBLE);
												mFencesListAdapter.setData(null);
												mFencesListAdapter.notifyDataSetChanged();
											} else {
												findViewById(R.id.rl_nomessage_ly_af).setVisibility(View.GONE);
												mFencesListAdapter.setData(fences);
												mFencesListAdapter.notifyDataSetChanged();
											}
										}
									});
								} else if("enable_fence".equals(data.getStringExtra("net_response_api"))
										|| "disable_fence".equals(data.getStringExtra("net_response_api"))
										|| "delete_fence".equals(data.getStringExtra("net_response_api"))) {
									// A state change is not applied locally; the whole list is
									// fetched again, under a new progress message that the next
									// get_fence response dismisses.
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
											if (baby != null) {
												mDialog.showPDnow("正在同步数据请稍候...");
												NetAPI.requestGetFence(getIdentity(), baby.uid, baby.mac);
											}
										}
									});
								}
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if(null== obj){
								Log.i(TAG,"Invalid response data!");
							}else{
								// On failure, the "data" field is read as a plain string and shown
								// as a toast only when it is non-empty.
								final String message = obj != null? obj.get("data").getAsString():"";
								Log.i(TAG, " " + message);
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										if (!TextUtils.isEmpty(message)) {
											mDialog.showToast(message);
										}
									}
								});
							}
							break;
						default:
							break;
						}
					}
				});
			}

		}
	}

	@Override
	public void onSkinChange() {
		// Reapplies the title and the left-bar icon whenever the skin changes.
		changeSkin();
	}

	public void changeSkin() {
		// Sets the title text and the left-bar icon for the current skin, also called on every
		// onCome.
		Bar.showTitleView(this, 0, R.string.outmintor);

		SkinTools.getSkinDrawable(Bar.showLeftView(this,
                1, R.drawable.common_top_leftwhite),
                "common_top_leftwhite", 1, true);

	}

	@Override
	public void onClick(View view) {
		// Both bar clicks and row switch clicks go through MonkeyClick, with this view as the
		// callback handler. Bar clicks pass -1 as the position.
		MonkeyClick.getInstance().onClick(0,null ,null ,null ,view ,-1 ,this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if(null != view){
			Request rqt = new Request();
			// Every click starts with action type 0; only the back branch overwrites it with 3
			// before updateView.
			rqt.putExtra("view_action_type", 0);
			switch (view.getId()) {
			case R.id.bar_rl_left:
				{
					// 跳转到首页
					rqt.putExtra("view_action_type", 3);
					updateView(R.id.activity_main, rqt);
				}
				break;
			// The position here is the row index stored in the switch's tag by getView. Status "1"
			// means enabled, so a tap flips it: "1" sends disable, anything else (null included)
			// sends enable.
			case R.id.fence_control:
			    ListAdapter adapter = mFencesList.getAdapter();
			    if (adapter != null) {
			    	FenceInfo item = (FenceInfo) adapter.getItem(position);
			    	if (item != null) {
			    		mDialog.showPDnow("正在更新数据请稍候...");
			    		if ("1".equals(item.status)) {
			    			NetAPI.requestDisableFence(getIdentity(), item.phone, item.fence_id);
			    		} else {
			    			NetAPI.requestEnableFence(getIdentity(), item.phone, item.fence_id);
			    		}
			    	}
			    }
				break;
			case R.id.add_btn_lly_af:
				// Starts MapActivity without a "fence" extra, since there is no fence to edit yet.
				Activity act = AppContext.getInstance().getCurAct();
				if (act != null) {
					Intent intent = new Intent(act, MapActivity.class);
					intent.putExtra("view_type", 0); //默认地图 
					intent.putExtra("fence_type", 0); //1为编辑模式，0为添加模式
					act.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Serves the fence array held in mDatas. A null array is treated as empty, and setData takes
	 * effect only after notifyDataSetChanged.
	 */
	class FenceListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		FenceInfo mDatas[];

		public FenceListAdapter(Context context, FenceInfo data[]) {
			mInflater = LayoutInflater.from(context);
			mDatas = data;
		}

		public void setData(FenceInfo datas[]) {
			this.mDatas = datas;
		}
		@Override
		public int getCount() {
			return mDatas != null? mDatas.length:0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null array or an out-of-range position instead of throwing, which
			// every caller checks for.
			return (mDatas != null && position >= 0 && position < mDatas.length)?mDatas[position]:null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null ){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fenceitem_list, null);
				viewHolder.mFenceName = (TextView) convertView.findViewById(R.id.fence_name);
				viewHolder.mFenceIcon = (ImageView) convertView.findViewById(R.id.fence_icon);
				viewHolder.mStatus    = (ImageView) convertView.findViewById(R.id.fence_control);
				viewHolder.fenceItemBg = (RelativeLayout) convertView.findViewById(R.id.fence_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FenceInfo item = (FenceInfo) getItem(position);
			if (item != null && viewHolder != null) {
				viewHolder.fenceItemBg
				.setBackgroundResource(R.drawable.item_bg_color_selector);
				viewHolder.mFenceName.setText(item.fence_name);
				// Icons cycle with the row index: row 4 gives 4 % 3 = 1, so fence1.
				viewHolder.mFenceIcon.setImageResource(mFenceIcon[position%3]);
				viewHolder.mStatus.setImageResource("1".equals(item.status)?R.drawable.on_bg:R.drawable.off_bg);
				// The position is stored on the switch, and a new listener is set on each bind. A
				// recycled row therefore reports its current index, not the one it was created
				// for.
				viewHolder.mStatus.setTag(position);
				viewHolder.mStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					    MonkeyClick.getInstance().onClick(0, null, null, null, view,(Integer)view.getTag(),ViewFenceList.this);
					}
                });
			}

			return convertView;
		}
		private class ViewHolder {
			TextView mFenceName;
			ImageView mStatus;
			ImageView mFenceIcon;
			RelativeLayout fenceItemBg;
		}
		/**
		 * Builds a relative label from a creation time in milliseconds. Today's times count in
		 * seconds, minutes or hours; yesterday, the day before and older dates use patterns taken
		 * from string resources.
		 */
		String GetDate(long create_time) {
			String time;
			Long now = System.currentTimeMillis();
			Date date = new Date(now);
			Calendar now_calendar = Calendar.getInstance();
			now_calendar.setTime(date);
			now_calendar.set(Calendar.HOUR_OF_DAY, 0);
			now_calendar.set(Calendar.MINUTE, 0);
			now_calendar.set(Calendar.SECOND, 0);
			// Midnight is built by zeroing the hour, minute and second of now. Stepping back one
			// day twice gives the start of yesterday and the day before.
			long time_today = now_calendar.getTime().getTime();
			now_calendar.add(Calendar.DATE, -1);
			long time_yestoday = now_calendar.getTime().getTime();
			now_calendar.add(Calendar.DATE, -1);
			long time_before_yesterday = now_calendar.getTime().getTime();

			// Example: a time 90 s before now gives 90 / 1000-scaled seconds, which is not under
			// 60. It then gives 90 / 60 = 1 minute, which is under 60, so the label is "1" plus
			// the minutes suffix.
			if (create_time > time_today) {// 今天
				if ((now - create_time) / 1000 < 60) {
					time = (now - create_time) / 1000
							+ AppContext.getInstance().getContext().getString(R.string.time_ss);
				} else if ((now - create_time) / 1000 / 60 < 60) {
					time = (now - create_time) / 1000 / 60
							+ AppContext.getInstance().getContext().getString(R.string.time_mm);
				} else {
					time = (now - create_time) / 1000 / 60 /60
							+ AppContext.getInstance().getContext().getString(R.string.time_hh);
				}
			} else if (create_time > time_yestoday) {// 昨天
				SimpleDateFormat sdf = new SimpleDateFormat(AppContext.getInstance().getContext().getString(R.string.yestoday));
				java.util.Date dt = new Date(create_time);
				time = sdf.format(dt);
			} else if (create_time > time_before_yesterday) {// 前天
				SimpleDateFormat sdf = new SimpleDateFormat(AppContext.getInstance().getContext().getString(R.string.before_yestoday));
				java.util.Date dt = new Date(create_time);
				time = sdf.format(dt);
			} else{
				SimpleDateFormat sdf = new SimpleDateFormat(AppContext.getInstance().getContext().getString(R.string.year_mmm_hh));
				java.util.Date dt = new Date(create_time);
				time = sdf.format(dt);
			}
			return time;
		}
	}
}
