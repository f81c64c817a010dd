/*
 * Shows the message list for the current baby stored in Constants. onCome clears the list, shows a
 * progress dialog and requests messages. netHandle accepts only this view's "get_phone_msg" and
 * "del_phone_msg" responses. It closes the dialog on the UI thread, parses JSON on a worker
 * thread, then posts the result back to the UI thread, either as date-grouped rows or as the empty
 * layout. Every click goes through MonkeyClick into onClickMonkey: clickid 0 is the bar's back
 * button and clickid 1 is a row's swipe-revealed delete button. A successful delete triggers a
 * fresh fetch.
 */
package com.albevia.budiu.app.view.safe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.Message;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.imageload.StringTools;
import com.albevia.budiu.framework.imageload.SyncImageExpandLoader;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.swipelistview.SwipeListView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ViewMessage 定义了Message界面逻辑
 */
public class ViewMessage extends LVCBase implements OnClickListener,CallBackClickHandler {

    public static final String TAG = ViewMessage.class.getSimpleName();

    private SwipeListView mMessageList;
    private MessageListAdapter mMessageAdapter;
	/**
	 * Shared DialogUtils singleton; it shows the progress dialog before each request and the
	 * failure toast.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();

	/**
	 * Views are looked up in init, not here; onCome null-checks the list and adapter because it
	 * may run before init.
	 */
	public ViewMessage(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void init() {
		super.init();
		// The back button goes through onClick, which hands clickid 0 and the view to
		// onClickMonkey.
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		mMessageAdapter = new MessageListAdapter();
		mMessageList = (SwipeListView) findViewById(R.id.list);
		mMessageList.setDivider(null);
		if (Build.VERSION.SDK_INT >= 9) {
			mMessageList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mMessageList.setAdapter(mMessageAdapter);
		// Width of the screen minus 60dp; e.g. with 60dp at 180px, a 1080px screen gives 900 as
		// the swipe offset.
		int width = Constants.getInt("screenwidth") - ImageUtils.dip2px(getContext(), 60);
		mMessageList.setOffsetLeft(width);
		mMessageList.setOffsetRight(0);
	}

	@Override
	public void onCome() {
		changeSkin();
		// The gif placeholder stays visible until a response arrives, or indefinitely when no baby
		// is stored.
		findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(VISIBLE);
        BabyInfo baby =  (BabyInfo) Constants.getObject("obj_cur_baby_info");
		if(baby!=null){
            if(mMessageList!=null){
                // Closes any swiped-open row so a reused row does not keep showing its delete
                // button.
                mMessageList.closeOpenedItems();
            }
            if(mMessageAdapter != null){
                // Drops the old rows before the refetch so stale messages are not shown while
                // loading.
                mMessageAdapter.setData(null);
                mMessageAdapter.notifyDataSetChanged();
            }
            mDialog.showPDnow("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u8bf7\u7a0d\u5019...");
			// Sent only when a current baby exists; the reply comes back through netHandle with
			// what_from set to getIdentity().
			NetAPI.requestBabyMessage(getIdentity(),baby.uid, baby.mac,"0","20");
		}
	}

	@Override
	public void onLeave() {
		// Hides the gif, the empty layout and the list, so the next onCome starts from a blank
		// screen.
		findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(GONE);
		findViewById(R.id.rl_nomessage_ly_am).setVisibility(GONE);
		findViewById(R.id.list).setVisibility(GONE);
		// Passes false where changeSkin passes true for the same left-bar drawable.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(final Request data) {
		// Responses for other views or other APIs are ignored, so several views can share the same
		// network callback.
		if (null != data && data.getIntExtra("what_from", -1) == getIdentity()
				&& ( "get_phone_msg".equals(data.getStringExtra("net_response_api"))||
						"del_phone_msg".equals(data.getStringExtra("net_response_api"))
					)
				) {
			// The dismiss is posted before any parsing, so the dialog closes for success, failure
			// and unknown response types alike.
			UIHandler.getInstance().post(new Runnable() {//线程切换
				@Override
				public void run() {
					mDialog.DisMissPDnow();
				}
			});
			// JSON parsing runs on the worker thread; every view change below is posted back
			// through UIHandler.
			ThreadHandler.getInstance().send(new Runnable(){

				@Override
				public void run() {
					String result = data
							.getStringExtra("net_response_result");
					JsonObject obj = null;
					JsonParser parser = new JsonParser();
					// The result text is expected to be a JSON object; its "data" field differs
					// per API and per outcome.
					obj = (JsonObject) parser.parse(result);

					// Per the log lines, type 0 is a successful response and type 1 a failed one;
					// other values do nothing.
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:

						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						if (null != obj) {
							if ("get_phone_msg".equals(data.getStringExtra("net_response_api"))){
								// For the list API, "data" is an array that Gson maps to
								// Message[].
								JsonArray js_messages = obj.get("data").getAsJsonArray();
								Gson gson = new Gson();
								final Message [] messages = gson.fromJson(js_messages, new TypeToken<Message[]>() {  
						        }.getType());
								Log.i(TAG, "messages=" + Arrays.toString(messages));
								// A null or empty array shows the empty layout instead of the
								// list.
								if (messages != null && messages.length > 0) {
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											findViewById(R.id.rl_nomessage_ly_am).setVisibility(View.GONE);
											findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(View.GONE);
											findViewById(R.id.list).setVisibility(View.VISIBLE);
											// Passing false replaces the adapter's rows instead of
											// appending.
											messageHandler(messages, false);
											Log.e(TAG,messages[0].content);
										}
									});
								} else {
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											findViewById(R.id.rl_nomessage_ly_am).setVisibility(View.VISIBLE);
											findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(View.GONE);
											findViewById(R.id.list).setVisibility(View.GONE);
										}
									});
								}
							}
							if("del_phone_msg".equals(data.getStringExtra("net_response_api"))){
								// For the delete API, "data" is a string; only "1" refreshes the
								// list from the server.
								String js_messages = obj.get("data").getAsString();
								if("1".equals(js_messages)){
									UIHandler.getInstance().post(new Runnable() {
										public void run() {
											BabyInfo baby =  (BabyInfo) Constants.getObject("obj_cur_baby_info");
											if(baby!=null){
									            mDialog.showPDnow("\u6b63\u5728\u540c\u6b65\u6570\u636e\u8bf7\u7a0d\u5019...");
												NetAPI.requestBabyMessage(getIdentity(),baby.uid, baby.mac,"0","20");
											}
										}
									});
								}
							}
						} else {
							Log.i(TAG, "Invalid response data!");
						}
						break;

					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						if (null != obj) {
							// The server-supplied text becomes the toast; an empty string shows no
							// toast but still switches to the empty layout.
							final String failMessage = (obj != null) ? obj.get("data").getAsString() : "";
							Log.i(TAG, " " + failMessage);
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(failMessage)) {
										mDialog.showToast(failMessage);//用后台的语句
									}
									findViewById(R.id.rl_nomessage_ly_am).setVisibility(View.VISIBLE);
									findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(View.GONE);
									findViewById(R.id.list).setVisibility(View.GONE);
								}
							});
						} else {
							Log.i(TAG, "Invalid response data!");
						}
						break;

					default:
						break;
					}
				
				}
				
			});
			
		}
	}

	/**
	 * Turns messages into a flat row list where a SECTION row precedes each run of messages
	 * sharing a formatted date. Grouping only compares neighbours: dates A, A, B, A give header A,
	 * two items, header B, item, header A, item. With add it appends instead of replacing.
	 */
	private void messageHandler(Message[] messages, boolean add) {
		if (messages != null && messages.length > 0) {
			SimpleDateFormat f = new SimpleDateFormat(getContext().getString(R.string.message_group_name_format));
			ArrayList<Item> datas = new ArrayList<Item>();
			String groupName = "";
			/**
			 * 按需加载消息数据时先找到已有的最后一个分组名
			 */
			if (add) {
				// When appending, the last existing header title is reused so new messages of the
				// same group do not get a second header.
				ArrayList<Item> items = mMessageAdapter.getData();
				if (items != null && items.size() > 0) {
					for (int i = items.size() - 1; i > 0; i--) {
						Item item = items.get(i);
						if (item.type == Item.SECTION) {
							groupName = item.title_text;
							break;
						}
					}
				}
			}
			for (Message msg : messages) {
				// create_time is in seconds, so it is multiplied by 1000; e.g. "1500000000"
				// becomes 1500000000000 ms. id and create_time must be numeric strings or
				// parseInt/parseLong throws.
				Item item = new Item(Item.ITEM, Integer.parseInt(msg.id), new java.util.Date(
						Long.parseLong(msg.create_time) * 1000), msg.title, msg.content,msg.icon);
				String newGroupName = f.format(item.date);
				if (!groupName.equals(newGroupName)) {
					groupName = newGroupName;
					// Header rows carry id -1 and null date, content and icon; getView only reads
					// title_text for them.
					datas.add(new Item(Item.SECTION, -1, null, newGroupName, null,null));
				}
				datas.add(item);
			}
			if (datas.size() > 0) {
				if (add) {
					mMessageAdapter.addData(datas);
				} else {
					mMessageAdapter.setData(datas);
				}
				mMessageAdapter.notifyDataSetChanged();
			}
		} else {
			/**
			 * 按需加载消息数据时无可用数据时不处理
			 */
			if (!add) {
				// In replace mode an empty input clears the list; in add mode the existing rows
				// stay.
				mMessageAdapter.setData(null);
			}
			mMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	/**
	 * Sets the bar title and the skinned back icon, for both arrival and skin changes.
	 */
	public void changeSkin() {

		Bar.showTitleView(this, 0, R.string.message_list);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite), "common_top_leftwhite",
				1, true);
	}

	@Override
	public void onClick(View v) {
		// The view is passed so onClickMonkey can switch on its id.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	/**
	 * Immutable row model; type is SECTION or ITEM and doubles as the adapter view type and the
	 * convertView tag.
	 */
	static class Item {

		/**
		 * ListView treats -1 as its ignored view type, so header rows are not handed back as
		 * convertView for reuse.
		 */
		public static final int SECTION = -1;
		public static final int ITEM = 0;

		public final int type;
		public final int id;
		public final java.util.Date date;
		public final String title_text;
		public final String content_text;
		public final String icon_url;
		public Item(int type, int id, java.util.Date date, String title, String content, String icon_url) {
			super();
			this.type = type;
			this.id = id;
			this.date = date;
			this.title_text = title;
			this.content_text = content;
			this.icon_url = icon_url;
		}
	}

	class MessageListAdapter extends BaseAdapter{

		/**
		 * Icons load asynchronously, so the listener relocates the row by its position tag; a row
		 * that has scrolled away is not found and the image is dropped.
		 */
		SyncImageExpandLoader.OnImageLoadListener imageLoadListener = new SyncImageExpandLoader.OnImageLoadListener() {  
				
		        @Override    
		        public void onImageLoad(Integer t, Drawable drawable) { 
					// Matches the tag set on ll_message_layout in getView, then finds the icon
					// inside that row.
					View view = mMessageList.findViewWithTag("" + t);
					if (null != view) {
						ImageView iv = (ImageView) view.findViewById(R.id.img_message_type);
						iv.setImageDrawable(drawable);
						view.invalidate();
					}
		        }    
		          
		        @Override    
		        public void onError(Integer t) {
		        }    
		    };    
	    
		private SyncImageExpandLoader iconLoader = new SyncImageExpandLoader();
		private ArrayList<Item> mDatas;
		private int mCurOpenBtnItem;

		public ArrayList<Item> getData() {
			return mDatas;
		}

		public void setData(ArrayList<Item> data) {
			mDatas = data;
		}

		/**
		 * Appends only when a list already exists; with no current data the first load must use
		 * setData.
		 */
		public void addData(ArrayList<Item> data) {
			if ((mDatas != null) && (data != null)) {
				mDatas.addAll(data);
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Positions beyond the data default to ITEM instead of throwing.
			if (mDatas != null && mDatas.size() > position) {
				return mDatas.get(position).type;
			}
			return Item.ITEM;
		}

		@Override
		public int getCount() {
			return (mDatas == null) ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			if (mDatas != null && mDatas.size() > position) {
				return mDatas.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the message id; the delete button uses item.id
			// directly.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Item item = (Item) getItem(position);
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null item only gets a blank message_item layout, with no data bound.
			if (item==null) {
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.message_item, parent, false);
				}
			}
			else{
				if (getItemViewType(position) == Item.SECTION) {
					// The tag records which layout a recycled view holds; a mismatch inflates a
					// fresh one and tags it.
					if (convertView == null || ((Integer) convertView.getTag() != Item.SECTION)) {
						convertView = mInflater.inflate(R.layout.message_group, parent, false);
						convertView.setTag(Item.SECTION);
					}
			
					TextView text = (TextView) convertView.findViewById(R.id.tv_group);
					text.setTextSize(16);
					text.setPadding(20, 10, 0, 10);
					text.setText(item.title_text);
				} else {
					// Built on every call from a string resource, so the time format follows the
					// device locale's resources.
					final SimpleDateFormat itemTimeFormat = new SimpleDateFormat(
							getContext().getString(R.string.message_item_time_format));
					if (convertView == null || ((Integer) convertView.getTag() != Item.ITEM)) {
						convertView = mInflater.inflate(R.layout.message_item, parent, false);
						convertView.setTag(Item.ITEM);
					}
					TextView text;
					TextView text_title;
					TextView text_time;
					LinearLayout layout;
					Button button;
					LinearLayout ll_message_layout;
					ll_message_layout = (LinearLayout) convertView.findViewById(R.id.ll_message_layout);
					button = (Button) convertView.findViewById(R.id.btn_delete);
					text = (TextView) convertView.findViewById(R.id.message_comment);
					text_title = (TextView) convertView.findViewById(R.id.message_tittle);
					text_time = (TextView) convertView.findViewById(R.id.message_time);
					layout = (LinearLayout) convertView.findViewById(R.id.ll_front);
					
					// the tag lets the image loader find this row again by position
					ll_message_layout.setTag("" + position);
					// Lets the swipe list reset the reused row's swipe state for this position.
					mMessageList.recycle(convertView, position);
					text.setTextSize(12);
					text.setText(item.content_text);
					text_title.setText(item.title_text);
					text_title.setTextSize(16);
					text_time.setText(itemTimeFormat.format(item.date));
					text_time.setTextSize(12);
					// The position is the key the listener receives back as t for finding the row.
					iconLoader.loadImage(position, item.icon_url + "960.png", imageLoadListener, StringTools.getFileNameFromUrl(item.icon_url + "640.png"));
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// clickid 1 carries the message id in the last argument, which arrives
							// as positon in onClickMonkey.
							MonkeyClick.getInstance().onClick(1, null, null, null, null, item.id, ViewMessage.this);
						}
					});
				}
			}
		
			return convertView;
		}
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> adapter, View v, int positon) {
		
		// The delete request sends positon as a string; a "1" reply makes netHandle refetch the
		// list.
		if (clickid == 1) {
               if (mMessageList != null) {

                   BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
                   if (baby != null) {
                       mDialog.showPDnow("\u6b63\u5728\u66f4\u65b0\u6570\u636e\u8bf7\u7a0d\u5019...");
                       NetAPI.requestDelBabyMessage(getIdentity(), baby.phone, baby.mac, "" + positon);
                   }
               }
		}
		else if (v != null) {
			// The default action type 0 is replaced by 3 only for the back button, which then asks
			// the host to show activity_main.
			Request rqt = new Request();
			rqt.putExtra("view_action_type", 0);
			switch(v.getId()){
			case R.id.bar_rl_left:
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main,rqt );
				break;
			default:
				break;
			}

		}
	}
}
