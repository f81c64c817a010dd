package com.albevia.budiu.app.view.safe.track;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.LocusRun;

/**
 * The day's track list of TrackMapAct: TrackAdapter's rows, where each stay also asks the
 * MapCallback for a map picture of its place (the ImageView is tagged with its LocusRun).
 */
public class LocusTrackAdapter extends TrackAdapter {

	/**
	 * Called for every stay row each time it is drawn. The view's tag is the LocusRun the row
	 * shows at that moment, so a picture that arrives late can check the tag before setting
	 * itself.
	 */
	public interface MapCallback {
		void setTrackImage(ImageView image_view);
	}

	private MapCallback mCallback;

	public LocusTrackAdapter(Context context, LocusRun[] runs, MapCallback callback) {
		super(context, runs);
		mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter fills the row and resets the picture (tagged, emptied, INVISIBLE for a
		// stay) before the callback is asked, so the callback always sees the current run's tag.
		View view = super.getView(position, convertView, parent);
		if (mCallback != null && isStay(mRuns[position])) {
			// Every row inflated by TrackAdapter carries a ViewHolder as its tag, recycled rows
			// included.
			mCallback.setTrackImage(((ViewHolder) view.getTag()).getTrackView());
		}
		return view;
	}

	/**
	 * The views of one track_item row.
	 */
	public static class ViewHolder {
		private View mItemView;
		private View mBaseView;
		private ImageView mTrackView;
		private ImageView mTrackIconView;
		private View mTrackTimeLineView;
		private View mTimeLineDivideView;
		private TextView mStartTimeView;
		private TextView mEndTimeView;
		private TextView mTitleView;
		private TextView mDurationView;

		/**
		 * Looks the views up once per inflated row; later getView calls reach them through the
		 * row's tag.
		 */
		public ViewHolder(View item_view) {
			mItemView = item_view;
			mBaseView = item_view.findViewById(R.id.ll_track_base);
			mTrackView = (ImageView) item_view.findViewById(R.id.iv_track_map);
			mTrackIconView = (ImageView) item_view.findViewById(R.id.iv_track_icon);
			mTrackTimeLineView = item_view.findViewById(R.id.v_track_time_line);
			mTimeLineDivideView = item_view.findViewById(R.id.v_track_divide);
			mStartTimeView = (TextView) item_view.findViewById(R.id.tv_track_start_time);
			mEndTimeView = (TextView) item_view.findViewById(R.id.tv_track_end_time);
			mTitleView = (TextView) item_view.findViewById(R.id.tv_track_title);
			mDurationView = (TextView) item_view.findViewById(R.id.tv_track_duration);
		}

		/** The whole row, as the list holds it. */
		public View getItemView() {
			return mItemView;
		}

		/** The row's right part: the run's text and picture above the divider. */
		public View getBaseView() {
			return mBaseView;
		}

		/** A stay's map picture. */
		public ImageView getTrackView() {
			return mTrackView;
		}

		public ImageView getTrackIconView() {
			return mTrackIconView;
		}

		public View getTrackTimeLineView() {
			return mTrackTimeLineView;
		}

		public View getTimeLineDivideView() {
			return mTimeLineDivideView;
		}

		public TextView getStartTimeView() {
			return mStartTimeView;
		}

		public TextView getEndTimeView() {
			return mEndTimeView;
		}

		public TextView getTitleView() {
			return mTitleView;
		}

		public TextView getDurationView() {
			return mDurationView;
		}
	}
}
