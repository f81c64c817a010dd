// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), which Maven Central does
// not serve: there is no push service, so nothing is registered and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** Would register with the push service under the api key; here nothing happens. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    /** Would make the builder style the notifications of the given id; here nothing happens. */
    public static void setNotificationBuilder(Context context, int notificationBuilderId,
            CustomPushNotificationBuilder builder) {
    }
}
