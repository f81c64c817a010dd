// Stand-in for Baidu push's PushMessageReceiver (com.baidu.android.pushservice), which Maven Central
// does not serve: it takes the registration answer that PushManager.startWork sends to the app's
// receiver and calls onBind. Push messages need Baidu's push server, so none ever arrive.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action of the answers the push service sends to the app's receiver. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("method_bind".equals(intent.getStringExtra("method"))) {
            onBind(context, intent.getIntExtra("error_code", -1), intent.getStringExtra("app_id"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
                    intent.getStringExtra("request_id"));
        }
    }

    /** errorCode 0: the phone is registered under userId and channelId. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);
}
