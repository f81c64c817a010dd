/*
 * Opens the usage guide from the mine tab and checks, through loaded(), that its web view was
 * asked for the server's /user/guide address.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import com.albevia.budiu.R;

import org.junit.Test;

/** The usage guide loads the server's guide page. */
public class GuidePageTest extends PagesCase {

	@Test
	public void loadsGuide() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_voiceuse_vset, R.id.view_voice_use);
		assertEquals(server.baseUrl() + "/user/guide", loaded(R.id.view_voice_use, R.id.web_budiu_use));
	}
}
