// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which Maven Central does not
// serve: the app reports nothing, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
