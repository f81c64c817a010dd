/*
 * Shares through the second share button, then polls the recorded starts until one carries the
 * share event type. That start must open JifenActivity with the points total the server reports
 * for the current user. The test builds that pop-up, checks its text, and checks it finishes after
 * 3 s of looper time.
 */
package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIControler;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sharing a day earns the Share points, shown by the points pop-up for 3 s. */
public class SharePointsTest extends HealthTabBase {

	@Test
	public void shareShowsPointsPopup() throws Exception {
		openHealthTab();
		tap(page().findViewById(R.id.img_share));
		final View share = (View) UIControler.getInstance().getViewByID(R.id.view_health_pkshare);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.isShown();
			}
		});
		tap(share.findViewById(R.id.re_share2));
		final Intent[] points = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one start off the record, so the chooser and any other start are
				// dropped until the share-tagged one comes.
				Intent i = shadowOf(main).getNextStartedActivity();
				if (i != null && Constants.EVENT_SHARE.equals(i.getStringExtra(Constants.EVENT_TYPE))) {
					points[0] = i;
				}
				return points[0] != null;
			}
		});
		assertEquals(JifenActivity.class.getName(), points[0].getComponent().getClassName());
		// The total is asked of the server after the share, so it must already include the share's
		// points.
		String sum = ask(APIParams.getIntegralNumParam(((UserInfo) Constants.getObject("obj_cur_user_info")).uid)).getAsString();
		assertEquals(sum, points[0].getStringExtra(Constants.JIFEN_SUM));
		JifenActivity popup = Robolectric.buildActivity(JifenActivity.class, points[0]).setup().get();
		idle();
		assertEquals("当前积分：" + sum, ((TextView) popup.findViewById(R.id.tv_all_jifen)).getText().toString());
		// Advancing the looper 3 s runs the pop-up's delayed close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(popup.isFinishing());
	}
}
