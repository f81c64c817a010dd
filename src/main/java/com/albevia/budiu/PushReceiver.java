package com.albevia.budiu;

import android.content.Context;
import android.content.Intent;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Takes the push service's answer to PushManager.startWork: the ids that bind_pusher sends are kept
 * under Constants.PUSH_USERID / PUSH_CHANNELID, and PUSH_CHANGE tells MainActivity that registration
 * is done.
 */
public class PushReceiver extends PushMessageReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Log.i(TAG, "onBind errorCode=" + errorCode);
		// Any errorCode but 0 is a failed bind: ids stored earlier are kept and no broadcast goes
		// out.
		if (errorCode != 0) {
			return;
		}
		Constants.putString(Constants.PUSH_USERID, userId);
		Constants.putString(Constants.PUSH_CHANNELID, channelId);
		// Sent only after both ids are stored, so a receiver of the broadcast can already read
		// them.
		context.sendBroadcast(new Intent("com.albevia.budiu.action.PUSH_CHANGE"));
	}
}
