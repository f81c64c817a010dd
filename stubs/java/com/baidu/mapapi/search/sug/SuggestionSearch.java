// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a keyword into 3 to 5 place names: the keyword itself, then the keyword with kinds of
 * place (road, building, square...) in an order chosen by the keyword; each is located in the
 * city by the stand-in's Places arithmetic. Results reach the listener later on the main thread.
 */
public class SuggestionSearch {
	private static final String[] KINDS = { "路", "大厦", "广场", "公园", "小区", "站" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener mListener;
	private boolean mDestroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (mDestroyed || option == null) return false;
		final SuggestionResult result = new SuggestionResult();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() == 0) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			List<String> keys = new ArrayList<String>();
			keys.add(keyword);
			int h = Places.hash(keyword);
			int count = 3 + h % 3;
			for (int i = 0; i < KINDS.length && keys.size() < count; i++) {
				String kind = KINDS[(h + i) % KINDS.length];
				if (!keyword.endsWith(kind)) keys.add(keyword + kind);
			}
			List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (String key : keys) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = key;
				info.city = option.city;
				info.pt = Places.locate(option.city, key);
				info.district = Places.name(info.pt).district;
				infos.add(info);
			}
			result.suggestions = infos;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
	}
}
