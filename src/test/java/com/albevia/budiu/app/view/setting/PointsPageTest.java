package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The points page loads the user's points list, signed so that the stand-in accepts it. */
public class PointsPageTest extends PagesCase {

	@Test
	public void loadsSignedPointsList() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_point_vset, R.id.view_budiu_point);
		String url = loaded(R.id.view_budiu_point, R.id.web_budiu_point);
		String uid = ((UserInfo) Constants.getObject("obj_cur_user_info")).uid;
		// The _time value changes on each load, so only the part before it is checked.
		assertTrue(url, url.startsWith(server.baseUrl() + "/jifen/jifen_item_list?uid=" + uid + "&_time="));
		// What the web view shows there: the list and the total the server keeps.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The page's total must match the count the server keeps.
		assertTrue(html, html.contains("当前积分：" + ask(APIParams.getIntegralNumParam(uid)).getAsString()));
	}
}
