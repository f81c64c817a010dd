package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.widget.LinearLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.ui.LVCBase;

/**
 * 流量统计
 * Registered in ViewConfig with R.layout.view_flowmeter; no code opens it or sends it anything,
 * so it is only the page with its layout.
 */
public class ViewFlowmeter extends LVCBase {
	public static final String TAG = ViewFlowmeter.class.getSimpleName();

	public ViewFlowmeter(Context context) {
		super(context);
		// The same vertical layout and color_bg background as the other setting pages.
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
}
