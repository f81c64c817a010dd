/*
 * Sends feedback from system settings. An empty submit must bring up the refusal dialog; then
 * typed text is submitted and the page returns to system settings. The reward is checked through
 * the JifenActivity launch this triggers: its jifen_sum extra must equal the points total the
 * server reports for the current user.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import java.util.concurrent.Callable;
import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;
/** Feedback (an empty one refused first) reaches the stand-in and gives its points. */
public class FeedbackTest extends MineTabCase {

	@Test
	public void sendsFeedback() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		go(R.id.view_system_settings, R.id.re_feedback_st, R.id.view_feedback_edit);
		// Tapped with click() and not go(), since an empty submit stays on the page.
		click(page(R.id.view_feedback_edit).findViewById(R.id.bar_rl_right));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& "反馈内容不能为空".equals(((TextView) d.findViewById(R.id.tv_content_text)).getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		type(R.id.view_feedback_edit, R.id.edt_feedback_fe, "定位很准，希望增加夜间模式");
		go(R.id.view_feedback_edit, R.id.bar_rl_right, R.id.view_system_settings);
		Intent points = started(JifenActivity.class);
		// Each call to started() takes the next JifenActivity launch. The loop passes over
		// launches for other events until event_type is EVENT_FEEDBACK.
		while (!Constants.EVENT_FEEDBACK.equals(points.getStringExtra("event_type"))) {
			points = started(JifenActivity.class);
		}
		String uid = ((UserInfo) Constants.getObject("obj_cur_user_info")).uid;
		// ask() sends the integral-number request for this uid, and the total it returns must
		// match the extra.
		assertEquals(ask(APIParams.getIntegralNumParam(uid)).getAsString(), points.getStringExtra("jifen_sum"));
	}
}
