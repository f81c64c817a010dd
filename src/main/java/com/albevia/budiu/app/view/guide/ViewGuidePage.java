/*
 * A vertical LinearLayout that stays empty until init fills it as guide page 0, 1 or 2. init
 * inflates that page's layout into this view and caches its child views in fields. It then loads
 * skinned drawables through SkinTools for a top image, a text image and three position dots,
 * giving the dot that matches the page the selected drawable. Only page 2 shows the enter button,
 * wired to the supplied listener. delViews repeats the same SkinTools calls on the children of
 * another view, with false where init passes true.
 */
package com.albevia.budiu.app.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.skin.SkinTools;

public class ViewGuidePage extends LinearLayout {

	private Context mContext;
	private ImageView imgView_top;
	private ImageView imgView_bottom;
	private ImageView mEnterBtn;
	private TextView mLine1Text;
	private ImageView imgView_point1;
	private ImageView imgView_point2;
	private ImageView imgView_point3;
	/**
	 * The same number is passed to every SkinTools call in this class.
	 */
	private static int PIC_NUM = 1;

	public ViewGuidePage(Context context) {
		super(context);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The three branches differ only in layout, content string, which dot is selected, and the
	 * image names that end in the page index. For example, page 1 marks the second dot and loads
	 * guidepage_ios6p_1. A page_num outside 0 to 2 inflates nothing and leaves every field null.
	 */
	public void init(int page_num, View.OnClickListener onClickListener) {
		if (page_num == 0) {
			// Passing true for attachToRoot adds the inflated views as children of this page,
			// which is why the findViewById calls below can find them.
			LayoutInflater.from(mContext).inflate(R.layout.guide_view, this,
					true);
			mLine1Text = (TextView) findViewById(R.id.line1_text);
			imgView_point1 = (ImageView) findViewById(R.id.img_bottom_point1);
			imgView_point2 = (ImageView) findViewById(R.id.img_bottom_point2);
			imgView_point3 = (ImageView) findViewById(R.id.img_bottom_point3);
			imgView_top = (ImageView) findViewById(R.id.img_top);
			imgView_bottom = (ImageView) findViewById(R.id.img_bottom_text);

			mLine1Text.setText(R.string.guide1_content);
			SkinTools.getSkinDrawable(imgView_point1, "guidepage_selecte",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point2, "guidepage_unselect",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point3, "guidepage_unselect",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_top, "guidepage_ios6p_0", PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_bottom, "guidepage_ios6p_text_0", PIC_NUM, true);

		} else if (page_num == 1) {

			LayoutInflater.from(mContext).inflate(R.layout.guide_view1, this,
					true);
			mLine1Text = (TextView) findViewById(R.id.line1_text);
			imgView_point1 = (ImageView) findViewById(R.id.img_bottom_point1);
			imgView_point2 = (ImageView) findViewById(R.id.img_bottom_point2);
			imgView_point3 = (ImageView) findViewById(R.id.img_bottom_point3);
			imgView_top = (ImageView) findViewById(R.id.img_top);
			imgView_bottom = (ImageView) findViewById(R.id.img_bottom_text);

			mLine1Text.setText(R.string.guide2_content);
			SkinTools.getSkinDrawable(imgView_point1, "guidepage_unselect",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point2, "guidepage_selecte",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point3, "guidepage_unselect",
					PIC_NUM, true);

			SkinTools.getSkinDrawable(imgView_top, "guidepage_ios6p_1", PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_bottom, "guidepage_ios6p_text_1", PIC_NUM, true);

		} else if (page_num == 2) {
			LayoutInflater.from(mContext).inflate(R.layout.guide_view2, this,
					true);
			mLine1Text = (TextView) findViewById(R.id.line1_text);
			imgView_point1 = (ImageView) findViewById(R.id.img_bottom_point1);
			imgView_point2 = (ImageView) findViewById(R.id.img_bottom_point2);
			imgView_point3 = (ImageView) findViewById(R.id.img_bottom_point3);
			imgView_top = (ImageView) findViewById(R.id.img_top);
			imgView_bottom = (ImageView) findViewById(R.id.img_bottom_text);

			mLine1Text.setText(R.string.guide3_content);
			SkinTools.getSkinDrawable(imgView_point1, "guidepage_unselect",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point2, "guidepage_unselect",
					PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_point3, "guidepage_selecte",
					PIC_NUM, true);

			SkinTools.getSkinDrawable(imgView_top, "guidepage_ios6p_2", PIC_NUM, true);
			SkinTools.getSkinDrawable(imgView_bottom, "guidepage_ios6p_text_2", PIC_NUM, true);

			// The button is looked up only on page 2. On pages 0 and 1, mEnterBtn stays null and
			// the listener is never used.
			mEnterBtn = (ImageView) findViewById(R.id.enter_app);
			mEnterBtn.setOnClickListener(onClickListener);
			mEnterBtn.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * The children are looked up under the given view rather than under this page, and they
	 * replace the cached fields. The drawable names are fixed: the first dot gets the selected
	 * image and the top images are page 2's, whatever page the view holds. A null view does
	 * nothing.
	 */
	public void delViews(final View view) {
		if (null != view) {
			imgView_point1 = (ImageView) view
					.findViewById(R.id.img_bottom_point1);
			imgView_point2 = (ImageView) view
					.findViewById(R.id.img_bottom_point2);
			imgView_point3 = (ImageView) view
					.findViewById(R.id.img_bottom_point3);
			imgView_top = (ImageView) view.findViewById(R.id.img_top);
			imgView_bottom = (ImageView) view.findViewById(R.id.img_bottom_text);

			SkinTools.getSkinDrawable(imgView_point1, "guidepage_selecte",
					PIC_NUM, false);
			SkinTools.getSkinDrawable(imgView_point2, "guidepage_unselect",
					PIC_NUM, false);
			SkinTools.getSkinDrawable(imgView_point3, "guidepage_unselect",
					PIC_NUM, false);

			SkinTools.getSkinDrawable(imgView_top, "guidepage_ios6p_2", PIC_NUM, false);
			SkinTools.getSkinDrawable(imgView_bottom, "guidepage_ios6p_text_2", PIC_NUM, false);
		}
	}
}
