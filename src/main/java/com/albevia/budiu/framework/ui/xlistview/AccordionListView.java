/*
 * ListView that carries the height of the accordion rows' bottom view, which AccordionAdapter
 * reads for margins and scroll distances.
 */
package com.albevia.budiu.framework.ui.xlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.albevia.budiu.R;

public class AccordionListView extends ListView {

	private int bottomviewheight =0;

	public AccordionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the styleable's first attribute as a dimension, truncated to int, and uses 0 when
		// it is absent; the one-argument constructor leaves it at 0.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.AccordionListView);
		this.setBottomviewheight((int)a.getDimension(0, 0));
		a.recycle();
	}

	public AccordionListView(Context context) {
		super(context);
	}

	public int getBottomviewheight() {
		return bottomviewheight;
	}

	public void setBottomviewheight(int bottomviewheight) {
		this.bottomviewheight = bottomviewheight;
	}
}
