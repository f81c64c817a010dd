package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.albevia.budiu.R;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The users bound to the baby's chip, each with its avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChipUsersTest extends MineTabCase {

	@Test
	public void showsChipUsers() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_bindlist_mb, R.id.view_bindlist);
		final ListView list = (ListView) page(R.id.view_bindlist).findViewById(R.id.lv_bindlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two users are bound to the chip, so two rows are expected.
				return list.getChildCount() == 2;
			}
		});
		// On this first opening each row on screen comes to show the member's own avatar, once it is
		// downloaded from the address the list gives.
		final int[] colours = {0xFF4A90D9, 0xFFD94A8C};
		// Only the centre pixel is compared, so each avatar counts as one solid colour; row i must
		// match colours[i] in list order.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < colours.length; i++) {
					Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.img_bindicon)).getDrawable();
					Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
					// A missing bitmap or a placeholder keeps the wait going until the download
					// has landed.
					if (b == null || b.getPixel(b.getWidth() / 2, b.getHeight() / 2) != colours[i]) {
						return false;
					}
				}
				return true;
			}
		});
		// The second row is the mother's.
		View mother = list.getChildAt(1);
		assertEquals("小布的妈妈", ((TextView) mother.findViewById(R.id.tv_bindrelation)).getText().toString());
		assertEquals("13900139000", ((TextView) mother.findViewById(R.id.tv_bindphone)).getText().toString());
	}
}
