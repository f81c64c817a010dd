// Stand-in for Baidu push's CustomPushNotificationBuilder (com.baidu.android.pushservice), which
// Maven Central does not serve: it only holds the notification style the app sets.
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * This stub only stores each value and nothing reads them, so unlike Baidu's builder, no
 * notification gets this style.
 */
public class CustomPushNotificationBuilder {
    private final Context mContext;
    private final int mLayoutId;
    private final int mIconId;
    private final int mTitleId;
    private final int mTextId;
    private int mNotificationFlags;
    private int mNotificationDefaults;
    private int mStatusbarIcon;
    private int mLayoutDrawable;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId,
            int textId) {
        mContext = context;
        mLayoutId = layoutId;
        mIconId = iconId;
        mTitleId = titleId;
        mTextId = textId;
    }

    public void setNotificationFlags(int flags) {
        mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mNotificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        mLayoutDrawable = drawable;
    }
}
