/*
 * Robolectric test of a later app start. It seeds AppData with a finished guide, a saved login and
 * a saved user whose single baby has a MAC, then starts EntryActivity. It advances the main looper
 * in small steps until some activity is started. It then checks that the started activity is
 * MainActivity, that the baby's MAC became the current one, that MainActivity shows its root
 * content view, and that destroying MainActivity leaves no receiver for the push-change action.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.utils.UserInfoUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A later start with a signed-in user who has a baby goes straight to the main screen. */
public class StoredUserStartTest extends AppTestBase {

    @Test
    public void aStoredUserWithABabyStartsOnTheMainScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // What the guide and a login left on the phone (user 13800138000 of the stand-in's seed).
        AppData.getInstance().init(app);
        // The test depends on these exact key strings; they must match what the start-up path
        // reads, or it takes a different branch.
        AppData.getInstance().putBoolean("app_first_login", false);
        AppData.getInstance().putString("user_phone", "13800138000");
        AppData.getInstance().putString("user_password", "123456");
        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.nickname = "小布爸爸";
        BabyInfo baby = new BabyInfo();
        baby.uid = "10001";
        baby.mac = "B0D1E0000001";
        baby.baby_nickname = "小布";
        // The single baby's mac is what the test later expects to find under cur_baby_mac.
        user.babylist = new BabyInfo[] {baby};
        UserInfoUtil.saveUserInfo(user);

        // isInited is static and survives between tests in the same process, so it is reset before
        // each start.
        EntryActivity.isInited = false;
        Robolectric.buildActivity(EntryActivity.class).setup();
        // The ad's reply, then its 2 s timer.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper clock by 100 ms, so a 2 s timer is passed after
                // about 20 polls; peek leaves the intent queued for the get below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });

        // Unlike peek, this removes the intent from the queue of started activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B0D1E0000001", AppData.getInstance().getString("cur_baby_mac"));
        // The started intent itself is passed on, so MainActivity gets whatever extras
        // EntryActivity put in it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        assertNotNull(controller.get().findViewById(R.id.fl_root_content));

        // Leaving the main screen lets go of its push receiver.
        controller.pause().stop().destroy();
        // The activity is first taken through pause, stop and destroy in lifecycle order; an empty
        // receiver list means nothing registered for that action outlived the activity.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.albevia.budiu.action.PUSH_CHANGE")).isEmpty());
    }
}
