package com.albevia.budiu.framework.utils;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Keeps the signed-in user on the device, so that the next start (EntryActivity.switchScene)
 * can go straight to the main screen. The user is stored in AppData under user_info_on_local in
 * the server's reply shape, {"data": {...user...}}, which is what EntryActivity parses.
 */
public class UserInfoUtil {

	public static void saveUserInfo(UserInfo info) {
		JsonObject obj = new JsonObject();
		// Wrapped under "data" so the stored text has the reply shape described above. Each save
		// overwrites the previous user.
		obj.add("data", new Gson().toJsonTree(info));
		AppData.getInstance().putString(Constants.USER_INFO_ON_LOCAL, obj.toString());
	}
}
