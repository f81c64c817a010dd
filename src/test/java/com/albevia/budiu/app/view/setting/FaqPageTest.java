/*
 * Opens the FAQ page from the mine tab and checks, through loaded(), that its web view was asked
 * for the server's /m/questions address.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import com.albevia.budiu.R;

import org.junit.Test;

/** The FAQ page loads the server's questions. */
public class FaqPageTest extends PagesCase {

	@Test
	public void loadsQuestions() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_faq_vset, R.id.view_faq);
		assertEquals(server.baseUrl() + "/m/questions", loaded(R.id.view_faq, R.id.web_faq));
	}
}
