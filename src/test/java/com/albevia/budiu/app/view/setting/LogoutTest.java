/*
 * Logs in, opens personal settings and taps the logout button. started() then passes over any
 * other launches until one names LoginActivity, which must not be null.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertNotNull;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import org.junit.Test;

/** Logging out from the profile returns to the login screen. */
public class LogoutTest extends MineTabCase {

	@Test
	public void logsOut() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_personal_vset, R.id.view_personal_settings);
		click(page(R.id.view_personal_settings).findViewById(R.id.btn_logout_ps));
		assertNotNull(started(LoginActivity.class));
	}
}
