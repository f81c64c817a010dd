package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import com.albevia.budiu.R;
import org.junit.Test;

/** The nickname edited in ViewUserName shows in the profile and is stored. */
public class NicknameTest extends MineTabCase {

	@Test
	public void editsNickname() throws Exception {
		openMineTab();
		// The seeded nickname, shown before any edit.
		assertEquals("小布爸爸", text(R.id.view_setting, R.id.tv_nickname_vset));
		go(R.id.view_setting, R.id.re_personal_vset, R.id.view_personal_settings);
		go(R.id.view_personal_settings, R.id.re_nickname_ps, R.id.view_user_name);
		// the star the field filters out goes alone; the character after it stays
		type(R.id.view_user_name, R.id.edt_name, "布丁\u2b50爸爸");
		assertEquals("布丁爸爸", text(R.id.view_user_name, R.id.edt_name));
		// The plain name is typed again so the save does not depend on what the filter left.
		type(R.id.view_user_name, R.id.edt_name, "布丁爸爸");
		go(R.id.view_user_name, R.id.bar_rl_right, R.id.view_personal_settings);
		waitText(R.id.view_personal_settings, R.id.tv_nickname_ps, "布丁爸爸");
		// Read back from the server to show the nickname was saved, not only displayed.
		assertEquals("布丁爸爸", stored().get("nickname").getAsString());
	}
}
