/*
 * Unbinds the baby that openBaby opened, confirming through the dialog's first button. It then
 * waits for the bind-device page the app shows when no baby is left. Both the cached user and the
 * server's stored list must then hold no babies.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.config.Constants;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Unbinding the only baby leaves the user with none, and the app asks to bind one. */
public class UnbindBabyTest extends MineTabCase {

	@Test
	public void unbindsBaby() throws Exception {
		openMineTab();
		openBaby();
		click(page(R.id.view_monit_baby).findViewById(R.id.btn_unbind_mb));
		confirmDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(R.id.view_bind_device).isShown();
			}
		});
		UserInfo user = (UserInfo) Constants.getObject("obj_cur_user_info");
		// After unbinding, the cached list may be null or empty, and both count as no baby.
		assertTrue(user.babylist == null || user.babylist.length == 0);
		assertEquals(0, stored().getAsJsonArray("babylist").size());
	}
}
