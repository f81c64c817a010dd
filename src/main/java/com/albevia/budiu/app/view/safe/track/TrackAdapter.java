package com.albevia.budiu.app.view.safe.track;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.LocusRun;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The day's track as a time line (rows of track_item): each LocusRun is a stay (type "0") or a
 * move, shown with its start and end time, an icon for its kind, its kind and title, and how long
 * it took. A null array is an empty list.
 */
public class TrackAdapter extends BaseAdapter {

	protected Context mContext;
	protected LocusRun[] mRuns;

	public TrackAdapter(Context context, LocusRun[] runs) {
		mContext = context;
		mRuns = runs;
	}

	@Override
	public int getCount() {
		return mRuns == null ? 0 : mRuns.length;
	}

	@Override
	public Object getItem(int position) {
		// Only asked for a position below getCount(), so a null array is never indexed here.
		return mRuns[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the order of the runs, not a run itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both adapters use this holder type, and LocusTrackAdapter relies on finding it in the
		// row's tag.
		LocusTrackAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.track_item, null);
			holder = new LocusTrackAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LocusTrackAdapter.ViewHolder) convertView.getTag();
		}
		LocusRun item = mRuns[position];
		holder.getStartTimeView().setText(formatTime(item.time));
		holder.getEndTimeView().setText(formatTime(item.endtime));
		holder.getTrackIconView().setImageResource(getIcon(item));
		String kind = getKind(item);
		// A null or empty title shows the kind alone; otherwise the row shows the kind, a space
		// and the title.
		holder.getTitleView().setText(TextUtils.isEmpty(item.title) ? kind : kind + " " + item.title);
		holder.getDurationView().setText(formatDuration(item.time, item.endtime));
		// A stay's map picture is filled in later (LocusTrackAdapter): until then its place is
		// kept empty. The tag tells a late picture which run the recycled view now shows.
		ImageView track = holder.getTrackView();
		track.setTag(item);
		track.setImageDrawable(null);
		track.setBackgroundDrawable(null);
		// INVISIBLE keeps room for a stay's picture while it loads. Moves have no picture (GONE).
		track.setVisibility(isStay(item) ? View.INVISIBLE : View.GONE);
		return convertView;
	}

	/** Whether the run is a stay at one place rather than a move. */
	static boolean isStay(LocusRun item) {
		// A null type is not "0", so the run counts as a move.
		return "0".equals(item.type);
	}

	private int getIcon(LocusRun item) {
		if (isStay(item)) {
			return R.drawable.track_stay;
		} else if ("walk".equals(item.subtype)) {
			return R.drawable.track_walk;
		} else if ("bus".equals(item.subtype)) {
			return R.drawable.track_bus;
		}
		// Any other subtype, null included, is shown as a ride.
		return R.drawable.track_bike;
	}

	private String getKind(LocusRun item) {
		if (isStay(item)) {
			return mContext.getString(R.string.stay);
		} else if ("walk".equals(item.subtype)) {
			return mContext.getString(R.string.track_walk);
		} else if ("bus".equals(item.subtype)) {
			return mContext.getString(R.string.track_bus);
		}
		return mContext.getString(R.string.track_ride);
	}

	/** Epoch seconds as "HH:mm"; "" when they do not parse. */
	static String formatTime(String seconds) {
		try {
			// Seconds times 1000 give Date's milliseconds, formatted in the default time zone. A
			// null or non-numeric value gives "".
			return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The time from start to end (epoch seconds) in whole hours and minutes, zero parts left
	 * out, e.g. 5700 s gives "1 hour 35 min" in the hour and min strings; "" under a minute.
	 */
	String formatDuration(String start, String end) {
		long minutes;
		try {
			// Whole minutes; leftover seconds are dropped: 5700 / 60 = 95, which is 1 h and 35
			// min. If end is before start, minutes is negative, neither part is added, and the
			// result is "". Exactly 60 min gives the hour part alone.
			minutes = (Long.parseLong(end) - Long.parseLong(start)) / 60;
		} catch (Exception e) {
			return "";
		}
		String text = "";
		if (minutes / 60 > 0) {
			text += minutes / 60 + mContext.getString(R.string.hour);
		}
		if (minutes % 60 > 0) {
			text += minutes % 60 + mContext.getString(R.string.min);
		}
		return text;
	}
}
