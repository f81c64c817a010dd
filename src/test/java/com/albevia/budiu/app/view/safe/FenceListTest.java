package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.app.view.safe.SafeTabSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The fence list of the Safe tab lists the baby's fences, switches one off, deletes one. */
public class FenceListTest extends AppTestBase {

	private ListView list;

	@Test
	public void listsSwitchesOffAndDeletesFences() throws Exception {
		Activity main = openSafeTab();
		click(safeView(main, R.id.rl_ourdoormonitor));
		list = (ListView) shown(main, R.id.lv_fenceitem_list_af);
		// Rows are compared in list order, so both fences must show in this order with these
		// switch states before any step runs.
		waitFor(rows("家:on", "学校:off"));

		// switch "家" off
		click(list.getChildAt(0).findViewById(R.id.fence_control));
		waitFor(rows("家:off", "学校:off"));

		// swipe "学校" open and tap its delete button
		View row = list.getChildAt(1);
		// y is the middle of the second row, and x is 20 px inside the list's right edge. The
		// delete button is tapped at that same point once the row is swiped open.
		float y = row.getTop() + row.getHeight() / 2f;
		swipeLeft(list, list.getWidth() - 20, y, 200);
		tap(list, list.getWidth() - 20, y);
		waitFor(rows("家:off"));
	}

	/** The list shows exactly these rows, each "name:on" or "name:off" by its switch. */
	private Callable<Boolean> rows(final String... expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match, because getChildAt below reads only laid-out rows and a
				// shorter layout would give nulls.
				if (list.getCount() != expected.length || list.getChildCount() != expected.length) {
					return false;
				}
				for (int i = 0; i < expected.length; i++) {
					View row = list.getChildAt(i);
					String name = ((TextView) row.findViewById(R.id.fence_name)).getText().toString();
					int res = shadowOf(((ImageView) row.findViewById(R.id.fence_control)).getDrawable()).getCreatedFromResId();
					// A drawable made from neither resource reads "?", so it never matches an
					// expected row.
					String shown = name + ":" + (res == R.drawable.on_bg ? "on" : res == R.drawable.off_bg ? "off" : "?");
					if (!shown.equals(expected[i])) {
						return false;
					}
				}
				return true;
			}
		};
	}
}
