/*
 * Shows the first-start guide and hands over to login. onCreate records the guide as the app's run
 * scene, builds the pages with their index and this activity as click listener, and gives them to
 * a pager adapter that serves views from mPages. The enter button clears the first-login flag,
 * starts LoginActivity and finishes. onDestroy has every page drop its views, then empties the
 * list.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.albevia.budiu.app.view.guide.ViewGuidePage;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: three ViewGuidePage pages in a ViewPager. The enter button on the last page
 * ends the first run and opens the login screen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GuideActivity.class.getSimpleName();

	private static final int PAGE_COUNT = 3;

	private ViewPager mPager;

	private List<ViewGuidePage> mPages = new ArrayList<ViewGuidePage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// requestWindowFeature has to run before setContentView, or the platform refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppData.getInstance().putString(Constants.APP_RUN_SCENE, Constants.APP_SCENE_GUIDE);
		setContentView(R.layout.activity_guide);

		// All pages are built up front and kept for the activity's life. The adapter only attaches
		// and detaches them, so swiping back shows the same page instance.
		for (int i = 0; i < PAGE_COUNT; i++) {
			ViewGuidePage page = new ViewGuidePage(this);
			page.init(i, this);
			mPages.add(page);
		}
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page views themselves are the adapter's keys, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = mPages.get(position);
				// A page sits in the container only between instantiateItem and destroyItem. That
				// keeps each view with at most one parent when it is added again.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_app:
			// The guide has been seen: later starts skip it.
			AppData.getInstance().putBoolean(Constants.APP_FIRST_LOGIN, false);
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing drops the guide from the back stack, so Back on the login screen does not
			// return here.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		for (ViewGuidePage page : mPages) {
			page.delViews(page);
		}
		mPages.clear();
	}
}
