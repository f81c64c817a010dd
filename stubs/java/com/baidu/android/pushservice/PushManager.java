// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), which Maven Central does
// not serve. startWork registers as the service would: the ids come from the api key, the app's
// package and the device, and are handed to the app's PushMessageReceiver by a broadcast. Push
// messages need Baidu's push server, which is not rebuilt: none ever arrive.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    /** Registers the app under the api key; the answer reaches its receiver later. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent answer = new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        if (TextUtils.isEmpty(apiKey)) {
            answer.putExtra("error_code", 30602); // no api key: not registered
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID app = UUID.nameUUIDFromBytes(
                    (apiKey + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            UUID phone = UUID.nameUUIDFromBytes((apiKey + "/" + context.getPackageName() + "/"
                    + device).getBytes(StandardCharsets.UTF_8));
            answer.putExtra("error_code", 0)
                    .putExtra("app_id", Long.toString(app.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra("user_id", Long.toString(phone.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra("channel_id", Long.toString(phone.getLeastSignificantBits() & Long.MAX_VALUE));
        }
        context.sendBroadcast(answer);
    }

    /** Would make the builder style the notifications of the given id; no message arrives here. */
    public static void setNotificationBuilder(Context context, int notificationBuilderId,
            CustomPushNotificationBuilder builder) {
    }
}
