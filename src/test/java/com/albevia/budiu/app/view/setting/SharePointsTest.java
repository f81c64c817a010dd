package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.health.ViewHealth;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 33: sharing a health day earns the Share points, shown by the points pop-up for 3 s. */
public class SharePointsTest extends PagesCase {

	@Test
	public void shareShowsPointsPopup() throws Exception {
		main = login(PHONE, "123456");
		clickTab(main, R.id.btn_health_ah);
		// The health tab's share icon sends the day to the share page and opens it (ViewHealth.onClickMonkey).
		Bundle day = new Bundle();
		day.putString(ViewHealth.SELECT_DATE, "2015-06-01");
		day.putString(ViewHealth.SELECT_PACE, "5230");
		Request rqt = new Request();
		rqt.putExtra("view_action_type", 2);
		rqt.putExtra("view_action_result", day);
		LVCBase health = (LVCBase) page(R.id.view_health);
		health.updateView(R.id.view_health_pkshare, rqt);
		rqt = new Request();
		rqt.putExtra("view_action_type", 0);
		rqt.putExtra("view_action_result", R.id.view_health_pkshare);
		health.updateView(R.id.activity_main, rqt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(R.id.view_health_pkshare).isShown();
			}
		});
		Thread.sleep(320);
		page(R.id.view_health_pkshare).findViewById(R.id.re_share2).performClick();

		Intent points = started(JifenActivity.class);
		while (!Constants.EVENT_SHARE.equals(points.getStringExtra(Constants.EVENT_TYPE))) {
			points = started(JifenActivity.class);
		}
		String uid = ((UserInfo) Constants.getObject("obj_cur_user_info")).uid;
		String sum = ask(APIParams.getIntegralNumParam(uid)).getAsString();
		assertEquals(sum, points.getStringExtra(Constants.JIFEN_SUM));
		JifenActivity popup = Robolectric.buildActivity(JifenActivity.class, points).setup().get();
		idle();
		assertEquals("当前积分：" + sum, ((TextView) popup.findViewById(R.id.tv_all_jifen)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(popup.isFinishing());
	}
}
