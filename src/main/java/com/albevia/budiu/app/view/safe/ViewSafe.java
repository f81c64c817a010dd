/*
 * Runs the Safe tab's home page. initView binds widgets; onCome picks the current baby, shows it
 * and asks for the baby list. When the list arrives, fails or is not sent, requestBabyData fires
 * the per-baby requests. netHandle matches each reply by api name and sender identity, then draws
 * overlays and text through posts to UIHandler. Overlay handles are kept in fields and cleared on
 * a baby switch. Chip activation goes through ChipActivateUtil with a 2-second poll, and points
 * events pair sendJifenEvent with onJifen.
 */
package com.albevia.budiu.app.view.safe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.FenceInfo;
import com.albevia.budiu.app.bean.TrackInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.app.view.safe.track.TrackMapAct;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppCircleOptions;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.map.AppMarkerOptions;
import com.albevia.budiu.framework.map.AppPolylineOptions;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Safe tab's home. It has no layout of its own (ViewConfig gives -1): HomeSafeFragment inflates
 * fragment_safe and hands its root and map fragment to initView. From there it picks the current
 * baby from the user's baby list, shows the baby's last position on the map with today's track
 * and the enabled fences, the status of a real-time fix, the unread message count, a tip and the
 * day's report, asks to activate an inactive chip, and leads to the fences, Bluetooth, messages
 * and the track map.
 */
public class ViewSafe extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewSafe.class.getSimpleName();

	/**
	 * Shared dialog helper, used for the progress dialog, toasts and the activation question.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ViewGroup mRootView;
	private Fragment mMapFragment;

	private BabyInfo mCurBaby;
	private ChipActivateUtil mChipActivate;
	/**
	 * Mac of the last baby offered activation, so the question comes once per baby while this
	 * object lives.
	 */
	private String mActivateAskedMac;
	/**
	 * The last points event whose request was sent. onJifen reads it to label the reply, so a
	 * reply is matched to the latest event sent.
	 */
	private String mJifenEvent;

	/**
	 * Handles returned by AppMap, or null when nothing is drawn. They are kept so each overlay can
	 * be replaced or removed later.
	 */
	private Object mBabyMarker;
	private Object mTrackLine;
	/**
	 * Circles of the enabled fences now on the map, replaced as a whole on each fence reply.
	 */
	private List<Object> mFenceCircles = new ArrayList<Object>();

	private TextView mTvStatus;
	private TextView mTvAddress;
	private TextView mTvFence;
	private TextView mTvTip;
	private TextView mTvReport;
	private TextView mTvBluetooth;
	private TextView mTvFenceCount;

	public ViewSafe(Context context) {
		super(context);
	}

	/**
	 * Binds the views of the fragment's layout. Called on every resume of HomeSafeFragment, before
	 * onCome.
	 */
	public void initView(ViewGroup root, Fragment map_fragment) {
		// With a null root, no field is set and mRootView keeps its old value. The showing methods
		// check mRootView before touching views.
		if (root == null) {
			return;
		}
		mRootView = root;
		mMapFragment = map_fragment;

		Bar.showLeftView(mRootView, Bar.SHOW_BUTTON, 0);
		Bar.showTitleView(mRootView, R.string.safe);
		ImageView right = (ImageView) Bar.showRightView(mRootView, Bar.SHOW_BUTTON, 0);
		if (right != null) {
			right.setImageResource(R.drawable.safe_message);
		}
		mTvStatus = (TextView) mRootView.findViewById(R.id.tv_safe_status);
		mTvAddress = (TextView) mRootView.findViewById(R.id.tv_safe_address);
		mTvFence = (TextView) mRootView.findViewById(R.id.tv_safe_fence);
		mTvTip = (TextView) mRootView.findViewById(R.id.tv_safe_tip);
		mTvReport = (TextView) mRootView.findViewById(R.id.tv_safe_report);
		mTvBluetooth = (TextView) mRootView.findViewById(R.id.tv_safe_bluetooth);
		mTvFenceCount = (TextView) mRootView.findViewById(R.id.tv_safe_fence_count);

		// Every listed id has to be in the fragment layout, because findViewById's result is used
		// without a check.
		int[] clickable = new int[] { R.id.bar_rl_left, R.id.bar_rl_right, R.id.rl_outdoormonitor_safefence_hide,
				R.id.rl_ourdoormonitor, R.id.rl_safefence, R.id.rl_right_guiji, R.id.rl_safe_locate };
		for (int id : clickable) {
			mRootView.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Shows what is known of the current baby at once, then asks the server for the user's baby
	 * list; the baby's own data is requested when the list arrives.
	 */
	@Override
	public void onCome() {
		// Before initView has run, there is nothing to draw into.
		if (mRootView == null) {
			return;
		}
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo == null) {
			return;
		}
		// The cached user fills the header at once, before the network answers.
		selectBaby(userinfo);
		showBaby();
		// A false return is taken as "not sent", so the baby's data is fetched at once from the
		// cached list. Otherwise requestBabyData runs later from onBabyList, or from onFailed on a
		// failed reply.
		if (!NetAPI.requestGetBabyList(getIdentity(), userinfo.uid)) {
			requestBabyData();
		}
		// The flag is set only by onJifen after a successful reply, so each onCome sends FirstOpen
		// again until then.
		if (!AppData.getInstance().getBoolean("jifen_first_open", false)) {
			sendJifenEvent(Constants.EVENT_FIRSTOPEN);
		}
	}

	@Override
	public void onLeave() {
		// Drops a pending activation poll, so it does not fire while the tab is away.
		UIHandler.getInstance().remove(mPollActivate);
	}

	/**
	 * The current baby is the one whose mac is stored as cur_baby_mac, or the first one when that
	 * mac is not in the list; it is kept as obj_cur_baby_info, which the other views read.
	 */
	private void selectBaby(UserInfo userinfo) {
		// Reset first, so an empty or missing list leaves no stale baby. That case returns before
		// obj_cur_baby_info is updated.
		mCurBaby = null;
		if (userinfo.babylist == null || userinfo.babylist.length == 0) {
			return;
		}
		String mac = AppData.getInstance().getString("cur_baby_mac");
		for (BabyInfo baby : userinfo.babylist) {
			// The loop does not break, so with duplicate macs the last match wins. Example: list
			// [A, B] with B's mac stored picks B; an unknown mac picks A and stores A's mac.
			if (baby != null && !TextUtils.isEmpty(baby.mac) && baby.mac.equals(mac)) {
				mCurBaby = baby;
			}
		}
		if (mCurBaby == null) {
			mCurBaby = userinfo.babylist[0];
			// Storing the fallback keeps later selections on the same baby.
			AppData.getInstance().putString("cur_baby_mac", mCurBaby.mac);
		}
		Constants.putObject("obj_cur_baby_info", mCurBaby);
	}

	private void requestBabyData() {
		final UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		final BabyInfo baby = mCurBaby;
		if (userinfo == null || baby == null) {
			return;
		}
		// Today's midnight in epoch seconds, as a string; the track and report requests both ask
		// for that day.
		String today = String.valueOf(todayStart());
		NetAPI.requestGetUIDStatus(getIdentity(), userinfo.uid, baby.mac);
		NetAPI.requestGetMessageNum(getIdentity(), userinfo.uid, baby.mac);
		NetAPI.requestTipInfo(getIdentity(), userinfo.uid, baby.mac);
		NetAPI.requestGetFence(getIdentity(), userinfo.uid, baby.mac);
		NetAPI.requestGetTrack(getIdentity(), userinfo.uid, baby.mac, today);
		NetAPI.requestGetReportInfo(getIdentity(), userinfo.uid, baby.mac, today);

		// A new helper per load, bound to this baby's mac. Its status reply reaches
		// onActivateStatus through netHandle.
		mChipActivate = new ChipActivateUtil(getIdentity(), userinfo.uid, baby.mac);
		mChipActivate.getActivateStatus();

		// Pushes for this baby reach the phone only once the push channel is bound to it.
		String push_id = Constants.getString("push_userid");
		String push_channel = Constants.getString("push_channelid");
		// is_message_receive counts as on when it was never stored. Binding is skipped until both
		// push ids are known.
		if (AppData.getInstance().getBoolean("is_message_receive", true) && !TextUtils.isEmpty(push_id)
				&& !TextUtils.isEmpty(push_channel)) {
			NetAPI.requestBindPusher(getIdentity(), baby.uid, baby.mac, push_id, push_channel);
		}
	}

	private void sendJifenEvent(String event) {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// mJifenEvent changes only when the request was sent, so a request that was not sent
		// leaves the earlier event in place.
		if (userinfo != null && NetAPI.requestIntegralEvent(getIdentity(), userinfo.uid, event)) {
			mJifenEvent = event;
		}
	}

	/********************************** clicks **********************************/

	@Override
	public void onClick(View v) {
		// The click goes to MonkeyClick with this as callback, and the work is done in
		// onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view,
			int position) {
		if (view == null || mRootView == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.bar_rl_right:
			gotoView(R.id.view_message);
			break;
		case R.id.rl_ourdoormonitor:
			gotoView(R.id.view_fencelist);
			break;
		case R.id.rl_safefence:
			gotoView(R.id.view_bluetooth);
			break;
		case R.id.rl_outdoormonitor_safefence_hide: {
			// The "+" button folds the two monitoring entries out and back in.
			View far = mRootView.findViewById(R.id.rl_ourdoormonitor);
			// Toggles the first entry (VISIBLE becomes INVISIBLE, anything else becomes VISIBLE).
			// The second entry is given the same value, so both stay in step even if they differed
			// before.
			int shown = far.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
			far.setVisibility(shown);
			mRootView.findViewById(R.id.rl_safefence).setVisibility(shown);
			break;
		}
		case R.id.rl_right_guiji: {
			Activity act = AppContext.getInstance().getCurAct();
			// Opens the track map only when there is an activity and a current baby; no extras are
			// passed.
			if (act != null && mCurBaby != null) {
				act.startActivity(new Intent(act, TrackMapAct.class));
			}
			break;
		}
		case R.id.rl_safe_locate:
			if (mCurBaby != null) {
				// The progress dialog is closed by the get_real_status reply, on success in
				// netHandle or on failure in onFailed.
				mDialog.showPDnow(getResources().getString(R.string.safe_locating));
				NetAPI.requestGetBabyStatus(getIdentity(), AppData.getInstance().getString("user_phone"),
						mCurBaby.mac, "0");
			}
			break;
		case R.id.bar_rl_left:
			// The list to switch babies is shown with each baby's unread count and fences, which
			// get_def_info gives for all of the user's babies at once.
			if (!NetAPI.requestGetSafeInfo(getIdentity(), AppData.getInstance().getString("user_phone"))) {
				showBabyList(null);
			}
			break;
		default:
			break;
		}
	}

	private void gotoView(int view_id) {
		Request rqt = new Request();
		// Action type 0, with the target view id as result, asks the main activity to switch to
		// that view.
		rqt.putExtra("view_action_type", 0);
		rqt.putExtra("view_action_result", view_id);
		updateView(R.id.activity_main, rqt);
	}

	/**
	 * Lists the user's babies; picking another one makes it the current baby and reloads the page.
	 * info, when given, is the get_def_info reply: {babies: [{mac, name, fences, unread}]}.
	 */
	private void showBabyList(JsonObject info) {
		final UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		Activity act = AppContext.getInstance().getCurAct();
		if (userinfo == null || userinfo.babylist == null || act == null) {
			return;
		}
		// One label per baby, in list order, so a tapped index maps straight back into babylist.
		String[] items = new String[userinfo.babylist.length];
		for (int i = 0; i < items.length; i++) {
			BabyInfo baby = userinfo.babylist[i];
			items[i] = baby.baby_nickname;
			// The baby's entry in the reply is matched by mac, ignoring case. Without one, the
			// label is just the nickname.
			JsonObject def = findByMac(info, baby.mac);
			if (def != null) {
				items[i] = getResources().getString(R.string.safe_baby_item, baby.baby_nickname,
						str(def, "unread"), str(def, "fences"));
			}
		}
		new AlertDialog.Builder(act).setTitle(R.string.safe_switch_baby)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BabyInfo baby = userinfo.babylist[which];
						// Picking the current baby again does nothing. Another baby has its mac
						// stored and the map and texts cleared, and onCome then selects it from
						// the stored mac and reloads.
						if (mCurBaby == null || !baby.mac.equals(mCurBaby.mac)) {
							AppData.getInstance().putString("cur_baby_mac", baby.mac);
							clearMap();
							onCome();
						}
					}
				}).show();
	}

	private JsonObject findByMac(JsonObject info, String mac) {
		// No reply, no babies array or no mac gives null, so the caller falls back to the bare
		// name.
		if (info == null || !info.has("babies") || mac == null) {
			return null;
		}
		for (JsonElement e : info.getAsJsonArray("babies")) {
			if (mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/********************************** messages **********************************/

	/**
	 * Action 5: with result 0, 1 or 2 the Bluetooth view reports that anti-loss is on, off or
	 * connecting; without a result the page is reloaded (a baby was bound or the activity came back).
	 */
	@Override
	public void viewHandle(Request data) {
		// Only action 5 is handled; anything else is ignored.
		if (data == null || data.getIntExtra("view_action_type", -1) != 5) {
			return;
		}
		final int result = data.getIntExtra("view_action_result", -1);
		// The work is posted to UIHandler before it touches views, as the other handlers in this
		// class do.
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (result == -1) {
					onCome();
				} else if (mTvBluetooth != null) {
					int[] texts = new int[] { R.string.buletooth_status_on, R.string.buletooth_status_off,
							R.string.conetecting };
					// Values outside 0..2 (other than -1) are ignored. Example: 1 shows the "off"
					// text.
					if (result >= 0 && result < texts.length) {
						mTvBluetooth.setText(texts[result]);
					}
				}
			}
		});
	}

	@Override
	public void netHandle(final Request data) {
		if (data == null) {
			return;
		}
		final String api = data.getStringExtra("net_response_api");
		// A baby unbound from the mine tab leaves this page with a stale list, so unbind replies
		// are taken whoever sent them.
		if ("unbind_budiu".equals(api)) {
			// Only a successful unbind triggers a reload. It is sent under this view's identity,
			// so its reply comes back through onBabyList.
			if (data.getIntExtra("net_response_type", -1) == 0) {
				UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
				if (userinfo != null) {
					NetAPI.requestGetBabyList(getIdentity(), userinfo.uid);
				}
			}
			return;
		}
		// Every other reply has to carry this view's identity as sender; replies meant for other
		// views stop here.
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		// A reply that does not parse, or is not a JSON object, throws inside the try, and obj
		// stays null.
		JsonObject obj = null;
		try {
			obj = (JsonObject) new JsonParser().parse(data.getStringExtra("net_response_result"));
		} catch (Exception e) {
			Log.e(TAG, "Invalid response data!", e);
		}
		if (obj == null) {
			return;
		}
		// data may be missing; onFailed copes with a null element.
		final JsonElement js_data = obj.get("data");
		// Any response type other than 0 counts as a failure.
		if (data.getIntExtra("net_response_type", -1) != 0) {
			onFailed(api, js_data);
			return;
		}
		Log.i(TAG, "netHandle " + api + " NET_RESPONSE_SUCCESS");
		if ("get_uc_info".equals(api)) {
			onBabyList(js_data);
		} else if ("get_uid_status".equals(api)) {
			// The last known position is drawn and the map zooms in. It carries no create_time, so
			// the status line is kept.
			final JsonObject loc = js_data.getAsJsonObject();
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					showPosition(loc, true);
				}
			});
		} else if ("get_real_status".equals(api)) {
			final JsonObject status = js_data.getAsJsonObject();
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					mDialog.DisMissPDnow();
					showPosition(status, true);
					showRealStatus(status);
				}
			});
			// A points event is sent after each successful real-time fix.
			sendJifenEvent(Constants.EVENT_GETREAL);
		} else if ("get_msg_num".equals(api)) {
			// num may be a string or a number. str reads it as text, and toInt turns bad or
			// missing input into 0.
			final int num = toInt(str(js_data.getAsJsonObject(), "num"));
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (mRootView != null) {
						Bar.showBubbleView(mRootView, num);
					}
				}
			});
		} else if ("get_address_hot".equals(api)) {
			// Only the first hot address makes the tip. An empty list blanks the tip text.
			JsonArray hot = js_data.getAsJsonArray();
			final String tip = hot.size() == 0 ? "" : getResources().getString(R.string.safe_tip_format,
					str(hot.get(0).getAsJsonObject(), "title"), str(hot.get(0).getAsJsonObject(), "times"));
			// setText posts to the UI thread itself, so no separate post is needed here.
			setText(mTvTip, tip);
		} else if ("get_fence".equals(api)) {
			// The fences sit under data.fences and are mapped onto FenceInfo by Gson.
			JsonArray js_fences = js_data.getAsJsonObject().getAsJsonArray("fences");
			final FenceInfo[] fences = new Gson().fromJson(js_fences, new TypeToken<FenceInfo[]>() {
			}.getType());
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					showFences(fences);
				}
			});
		} else if ("get_track_day".equals(api)) {
			// Here data is the track array itself, with no wrapping object.
			final TrackInfo[] tracks = new Gson().fromJson(js_data, new TypeToken<TrackInfo[]>() {
			}.getType());
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					showTrack(tracks);
				}
			});
		} else if ("get_report_info".equals(api)) {
			JsonObject report = js_data.getAsJsonObject();
			setText(mTvReport, getResources().getString(R.string.safe_report_format, str(report, "pace"),
					str(report, "km"), str(report, "places")));
		} else if ("get_def_info".equals(api)) {
			final JsonObject info = js_data.getAsJsonObject();
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					showBabyList(info);
				}
			});
		} else if ("activate_chip".equals(api)) {
			if (mChipActivate != null) {
				mChipActivate.getActivateStatus();
			}
		} else if ("get_activate_status".equals(api)) {
			// ChipActivateUtil gets the whole raw reply, not just the data element.
			onActivateStatus(data.getStringExtra("net_response_result"));
		} else if ("set_user_jifen".equals(api)) {
			onJifen(js_data.getAsJsonObject());
		} else if ("bind_pusher".equals(api)) {
			Log.i(TAG, "push bound for " + (mCurBaby == null ? "" : mCurBaby.mac));
		}
	}

	private void onFailed(String api, JsonElement js_data) {
		Log.i(TAG, "netHandle " + api + " NET_RESPONSE_FAILED");
		// requestBabyData reads mCurBaby, which is set on the UI thread, so it is posted there.
		if ("get_uc_info".equals(api)) {
			// The cached list stays; the baby's data is still fetched.
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					requestBabyData();
				}
			});
			return;
		}
		if ("activate_chip".equals(api) || "get_activate_status".equals(api)) {
			// Failures are reported only while an activation is running; a failed background
			// status check stays silent.
			if (mChipActivate != null && mChipActivate.isActivating()) {
				mChipActivate.cancelActivate();
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						mDialog.DisMissPDnow();
						mDialog.showToast(R.string.safe_activate_fail);
					}
				});
			}
			return;
		}
		if ("get_real_status".equals(api) || "get_def_info".equals(api)) {
			// A string data element is taken as the server's message. Anything else closes the
			// dialog without a toast.
			final String message = js_data != null && js_data.isJsonPrimitive() ? js_data.getAsString() : "";
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					mDialog.DisMissPDnow();
					if (!TextUtils.isEmpty(message)) {
						mDialog.showToast(message);
					}
				}
			});
		}
	}

	/**
	 * The reply has the shape of the login's UserInfo. It replaces the cached user (and the one
	 * kept on the device) and the current baby is chosen again before its data is requested.
	 */
	private void onBabyList(JsonElement js_data) {
		// The same Gson mapping as the login's UserInfo; a null reply leaves the cached user as it
		// was.
		final UserInfo info = new Gson().fromJson(js_data, UserInfo.class);
		if (info == null) {
			return;
		}
		if (info.babylist != null) {
			for (BabyInfo baby : info.babylist) {
				// The age is worked out here from the birthday; babyIcon later reads it.
				baby.baby_age = String.valueOf(getAge(baby.baby_birthday));
			}
		}
		Constants.putObject("obj_cur_user_info", info);
		// The stored user is replaced only by a non-empty list, so an empty reply does not
		// overwrite it. The in-memory user is replaced either way.
		if (info.babylist != null && info.babylist.length > 0) {
			UserInfoUtil.saveUserInfo(info);
		}
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				BabyInfo old = mCurBaby;
				selectBaby(info);
				// Overlays are cleared only when the selection changed. For the same baby they
				// stay until the new replies replace them.
				if (old != null && (mCurBaby == null || !old.mac.equals(mCurBaby.mac))) {
					clearMap();
				}
				showBaby();
				requestBabyData();
			}
		});
	}

	/**
	 * ChipActivateUtil.handleResponse: 0 active, 1 still waiting, 2 gave up, 3 needs activation but
	 * none was asked for.
	 */
	private void onActivateStatus(String result) {
		if (mChipActivate == null) {
			return;
		}
		final int status = mChipActivate.handleResponse(result);
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				case 0:
					// Status 0 ends a running activation with a success toast. The same status
					// from the first check shows nothing.
					if (mChipActivate.isActivating()) {
						mChipActivate.cancelActivate();
						mDialog.DisMissPDnow();
						mDialog.showToast(R.string.safe_activate_ok);
					}
					break;
				case 1:
					// Asks again after 2 s. mPollActivate asks only while activation runs, so
					// cancelActivate or onLeave ends the loop.
					UIHandler.getInstance().post(mPollActivate, 2000);
					break;
				case 2:
					mChipActivate.cancelActivate();
					mDialog.DisMissPDnow();
					mDialog.showToast(R.string.safe_activate_fail);
					break;
				case 3:
					// Asked once per baby while the app runs; declining leaves the chip as it is.
					if (!mChipActivate.getMac().equals(mActivateAskedMac)) {
						mActivateAskedMac = mChipActivate.getMac();
						askActivate();
					}
					break;
				}
			}
		});
	}

	private Runnable mPollActivate = new Runnable() {
		@Override
		public void run() {
			if (mChipActivate != null && mChipActivate.isActivating()) {
				mChipActivate.getActivateStatus();
			}
		}
	};

	private void askActivate() {
		mDialog.showDialogCBB(true, getResources().getString(R.string.safe_activate_ask),
				getResources().getString(R.string.safe_activate), getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.DisMissDialog();
						if (mChipActivate != null) {
							mDialog.showPDnow(getResources().getString(R.string.safe_activating));
							// A successful activate_chip reply triggers a status check in
							// netHandle, which starts the poll loop.
							mChipActivate.startActivate();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.DisMissDialog();
					}
				});
	}

	/**
	 * set_user_jifen gives {jifen: the user's total, add: points given for this event}. Points
	 * given are shown by JifenActivity; FirstOpen is asked for until the server has answered once.
	 */
	private void onJifen(JsonObject result) {
		// The event is read once, so the posted runnable uses the value this reply belongs to.
		final String event = mJifenEvent;
		if (Constants.EVENT_FIRSTOPEN.equals(event)) {
			AppData.getInstance().putBoolean("jifen_first_open", true);
		}
		final String sum = str(result, "jifen");
		if (!TextUtils.isEmpty(sum)) {
			Constants.putString("jifen_acount", sum);
		}
		// JifenActivity opens only when points were given and the event is known. A missing or bad
		// add counts as 0.
		if (toInt(str(result, "add")) > 0 && event != null) {
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					Activity act = AppContext.getInstance().getCurAct();
					if (act != null) {
						Intent intent = new Intent(act, JifenActivity.class);
						intent.putExtra(Constants.EVENT_TYPE, event);
						intent.putExtra(Constants.JIFEN_SUM, sum);
						act.startActivity(intent);
					}
				}
			});
		}
	}

	/********************************** showing **********************************/

	private void showBaby() {
		// Before initView has run, the header views do not exist.
		if (mRootView == null) {
			return;
		}
		TextView name = (TextView) mRootView.findViewById(R.id.bar_tv_left);
		ImageView icon = (ImageView) mRootView.findViewById(R.id.bar_iv_left);
		if (mCurBaby == null) {
			name.setText("");
			return;
		}
		name.setVisibility(View.VISIBLE);
		name.setText(mCurBaby.baby_nickname);
		// 36 dp for the bar icon; the map marker uses 40 dp.
		icon.setImageBitmap(babyIcon(36));
	}

	/**
	 * The downloaded avatar of the current baby, or the default one for its sex and age.
	 */
	private Bitmap babyIcon(int dp) {
		int size = ImageUtils.dip2px(getContext(), dp);
		String pid = AppData.getInstance().getString("user_phone");
		if (pid != null && AppContext.getInstance().getDirectoryManager() != null) {
			// The path is <user dir>/MD5(phone)/MD5(phone + mac).jpg. A missing file or failed
			// decode falls back to the default icon.
			String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid + mCurBaby.mac)
					+ ".jpg";
			if (new File(path).exists()) {
				Bitmap bmp = ImageUtils.decodeBitmap(path, size, size);
				if (bmp != null) {
					return bmp;
				}
			}
		}
		// Gender "2" picks the girl icons and any other value the boy icons. An age of 6 or more
		// picks the over-6 art. Example: gender "2" and age "7" give girl_over_6. A non-numeric
		// age counts as 0.
		boolean boy = !"2".equals(mCurBaby.baby_gender);
		int res = toInt(mCurBaby.baby_age) >= 6 ? (boy ? R.drawable.boy_over_6 : R.drawable.girl_over_6)
				: (boy ? R.drawable.boy_6 : R.drawable.girl_6);
		return ImageUtils.decodeBitmap(getContext(), res, size, size);
	}

	/**
	 * loc holds lat and lng as strings and, from the real-time fix, create_time in epoch seconds.
	 */
	private void showPosition(JsonObject loc, boolean zoom) {
		if (mRootView == null || mCurBaby == null || loc == null) {
			return;
		}
		Double[] lat_lng = new Double[2];
		try {
			lat_lng[0] = Double.parseDouble(str(loc, "lat"));
			lat_lng[1] = Double.parseDouble(str(loc, "lng"));
		} catch (Exception e) {
			mTvStatus.setText(R.string.safe_no_position);
			return;
		}
		AppMarkerOptions marker = new AppMarkerOptions();
		// Anchored at its bottom centre, so the pin's tip is on the spot. zIndex 12 draws it above
		// the track line at 5.
		marker.position(lat_lng[0], lat_lng[1]).icon(babyIcon(40)).anchor(0.5f, 1f).zIndex(12)
				.title(mCurBaby.baby_nickname);
		// updateOverlay returns the handle that replaces the old marker next time.
		mBabyMarker = AppMap.updateOverlay(mMapFragment, mBabyMarker, marker);
		if (zoom) {
			AppMap.zoomMap(mMapFragment, lat_lng, 16f);
		}
		String time = str(loc, "create_time");
		// Only the real-time fix has create_time; for other replies the status line is left alone.
		if (!TextUtils.isEmpty(time)) {
			mTvStatus.setText(getResources().getString(R.string.safe_position_format, formatTime(toLong(time))));
		}
		// The address arrives later through the listener, which only fills the address text.
		AppMap.getLatLngToAddress(lat_lng, new AppMap.OnAppGetGeoCoderResultListener() {
			@Override
			public void onAppGetReverseGeoCodeResult(String city, String address) {
				if (mTvAddress != null && address != null) {
					mTvAddress.setText(getResources().getString(R.string.safe_address_format, address));
				}
			}

			@Override
			public void onAppGetGeoCodeResult(Double[] latLng) {
			}

			@Override
			public void onAppGetReverseGeoCodeDetail(String city, String province, String district, String street,
					String streetNumber) {
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * The real-time fix also gives power (percent), gsm (signal bars) and, for each enabled fence,
	 * whether the baby is inside it.
	 */
	private void showRealStatus(JsonObject status) {
		if (mRootView == null) {
			return;
		}
		// A missing create_time or power reads as 0 or "", so the line still shows.
		mTvStatus.setText(getResources().getString(R.string.safe_status_format,
				formatTime(toLong(str(status, "create_time"))), str(status, "power"), str(status, "gsm")));
		// With no fences array the loop is empty and the text says no fence.
		JsonArray fences = status.has("fences") ? status.getAsJsonArray("fences") : new JsonArray();
		String inside = null;
		// With several fences marked inside, the last one's name is shown.
		for (JsonElement e : fences) {
			if ("1".equals(str(e.getAsJsonObject(), "inside"))) {
				inside = str(e.getAsJsonObject(), "fence_name");
			}
		}
		if (fences.size() == 0) {
			mTvFence.setText(R.string.safe_fence_none);
		} else if (inside != null) {
			mTvFence.setText(getResources().getString(R.string.safe_fence_in, inside));
		} else {
			mTvFence.setText(R.string.safe_fence_out);
		}
	}

	private void showFences(FenceInfo[] fences) {
		if (mRootView == null) {
			return;
		}
		// Old circles are removed first, so repeated replies do not pile up on the map.
		for (Object circle : mFenceCircles) {
			AppMap.removeOverlay(mMapFragment, circle);
		}
		mFenceCircles.clear();
		int enabled = 0;
		if (fences != null) {
			for (FenceInfo fence : fences) {
				// Only status "1" fences are counted and drawn. A fence whose coordinates do not
				// parse is still counted but not drawn.
				if (!"1".equals(fence.status)) {
					continue;
				}
				enabled++;
				try {
					AppCircleOptions circle = new AppCircleOptions();
					// The radius is cut to an int, e.g. "150.7" becomes 150.
					circle.center(Double.parseDouble(fence.lat), Double.parseDouble(fence.lng))
							.radius((int) Double.parseDouble(fence.r)).fillColor(0x1971b426).strokeColor(0x6471b426)
							.strokeWidth(2);
					mFenceCircles.add(AppMap.addOverlay(mMapFragment, circle));
				} catch (Exception e) {
					Log.i(TAG, "fence without a place: " + fence.fence_id);
				}
			}
		}
		mTvFenceCount.setText(getResources().getString(R.string.safe_fence_count, enabled));
	}

	/**
	 * Today's points ("lng,lat") joined into one line, oldest first.
	 */
	private void showTrack(TrackInfo[] tracks) {
		if (mRootView == null) {
			return;
		}
		AppMap.removeOverlay(mMapFragment, mTrackLine);
		mTrackLine = null;
		List<Double[]> points = new ArrayList<Double[]>();
		if (tracks != null) {
			for (TrackInfo track : tracks) {
				// Points come as "lng,lat" and are stored lat first. Example: "116.4,39.9" becomes
				// [39.9, 116.4]. Entries without exactly two parts are skipped.
				String[] ll = track.point == null ? new String[0] : track.point.split(",");
				if (ll.length == 2) {
					points.add(new Double[] { Double.parseDouble(ll[1]), Double.parseDouble(ll[0]) });
				}
			}
		}
		// A line needs two points; with fewer, no track is drawn.
		if (points.size() >= 2) {
			AppPolylineOptions line = new AppPolylineOptions();
			line.points(points).color(0xaa3395ff).width(4).zIndex(5);
			mTrackLine = AppMap.addOverlay(mMapFragment, line);
		}
	}

	private void clearMap() {
		AppMap.removeOverlay(mMapFragment, mBabyMarker);
		mBabyMarker = null;
		AppMap.removeOverlay(mMapFragment, mTrackLine);
		mTrackLine = null;
		for (Object circle : mFenceCircles) {
			AppMap.removeOverlay(mMapFragment, circle);
		}
		mFenceCircles.clear();
		// Widgets exist only after initView, while the overlays above can be removed at any time.
		if (mRootView != null) {
			mTvStatus.setText("");
			mTvAddress.setText("");
			mTvFence.setText("");
			mTvTip.setText("");
			mTvReport.setText("");
			Bar.showBubbleView(mRootView, 0);
		}
	}

	/**
	 * Posting lets callers on the network thread set text; a null view is skipped.
	 */
	private void setText(final TextView tv, final String text) {
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (tv != null) {
					tv.setText(text);
				}
			}
		});
	}

	/********************************** helpers **********************************/

	private static String str(JsonObject obj, String key) {
		// A missing key or JSON null gives "", so callers can parse the result without null
		// checks.
		if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) {
			return "";
		}
		return obj.get(key).getAsString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch seconds of today's 00:00. */
	private static long todayStart() {
		// Midnight in the device's time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** "HH:mm" for a time of today, "M月d日 HH:mm" for an older one. */
	private String formatTime(long seconds) {
		// Times before today's midnight get a month-and-day prefix ahead of the resource time
		// format.
		String pattern = seconds >= todayStart() ? getResources().getString(R.string.message_item_time_format)
				: "M月d日 " + getResources().getString(R.string.message_item_time_format);
		// The server's seconds are turned into milliseconds for Date.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/** Whole years since a "yyyy-MM-dd" birthday, counted by calendar year as the login does. */
	private static int getAge(String birthday) {
		try {
			Calendar now = Calendar.getInstance();
			Calendar born = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			// Only the years are compared, so a birthday on the last day of last year gives 1. A
			// future year gives 0 through max, and a bad date gives 0.
			return Math.max(0, now.get(Calendar.YEAR) - born.get(Calendar.YEAR));
		} catch (Exception e) {
			return 0;
		}
	}
}
