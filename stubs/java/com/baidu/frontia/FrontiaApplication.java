// Stand-in for Baidu Frontia's FrontiaApplication (com.baidu.frontia), which Maven Central does
// not serve: a plain Application; initFrontiaApplication has no SDK to start.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
    }
}
