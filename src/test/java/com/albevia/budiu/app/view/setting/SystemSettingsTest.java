package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.AppData;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Each system switch turned and kept when the page is opened again. */
public class SystemSettingsTest extends MineTabCase {

	@Test
	public void keepsSystemSettings() throws Exception {
		openMineTab();
		// The ids of the app's push registration, which turning messages on again needs.
		final String ids = pushIds();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		int[] switches = {R.id.img_voice_control, R.id.img_vibration_control, R.id.img_show_phone_lcation_control,
				R.id.img_receiveMsg_control};
		// All four switches start on; each click waits 320 ms, so none is dropped.
		for (int id : switches) {
			assertTrue(on(id));
			click(page(R.id.view_system_settings).findViewById(id));
		}
		// The messages setting is written some time after the click, so wait for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AppData.getInstance().getBoolean("is_message_receive", true);
			}
		});
		// With messages off, the server holds no push registration for this user and chip.
		assertNull(server.pusher("13800138000", "B0D1E0000001"));
		go(R.id.view_system_settings, R.id.bar_rl_left, R.id.view_setting);
		// The page is reopened so the switches show the kept state, not what the clicks left on
		// screen.
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		for (int id : switches) {
			assertFalse(on(id));
		}
		assertFalse(AppData.getInstance().getBoolean("is_voice", true));
		assertFalse(AppData.getInstance().getBoolean("is_vibration", true));
		assertFalse(AppData.getInstance().getBoolean("is_phone_location_show", true));

		click(page(R.id.view_system_settings).findViewById(R.id.img_receiveMsg_control));
		// Turning messages back on asks for confirmation first.
		confirmDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Turning messages on again registers the same ids as before.
				return ids.equals(server.pusher("13800138000", "B0D1E0000001"));
			}
		});
		// The page still open shows the switch on at once.
		assertTrue(on(R.id.img_receiveMsg_control));
		go(R.id.view_system_settings, R.id.bar_rl_left, R.id.view_setting);
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		assertTrue(on(R.id.img_receiveMsg_control));
		assertTrue(AppData.getInstance().getBoolean("is_message_receive", false));

		// The phone's position shown again before any fix: the safe map's marker goes without one.
		click(page(R.id.view_system_settings).findViewById(R.id.img_show_phone_lcation_control));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppData.getInstance().getBoolean("is_phone_location_show", false);
			}
		});
		// Runs the work the click posted, so a failure there shows before the switch is checked.
		idle();
		assertTrue(on(R.id.img_show_phone_lcation_control));
	}
}
