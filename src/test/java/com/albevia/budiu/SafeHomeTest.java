package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Safe tab shows the baby where the server puts it, and its real-time fix (and the update
 * offered; and the push registration, whose channel the Safe tab binds to the baby).
 */
public class SafeHomeTest extends HomeTestBase {

    @Test
    public void safeTabShowsWhereTheServerPutsTheBaby() throws Exception {
        final MainActivity main = login(PHONE, "123456");
        final TextView address = (TextView) main.findViewById(R.id.tv_safe_address);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the address and the report, since they fill in separately.
                return address.length() > 0 && text(main, R.id.tv_safe_report).length() > 0;
            }
        });
        // The logged-in user is read from the app's statics.
        UserInfo user = (UserInfo) Constants.getObject("obj_cur_user_info");
        assertEquals("小布", text(main, R.id.bar_tv_left));
        // The expected address is worked out from the server's own reply, not a fixed string.
        JsonObject where = ask(APIParams.getGetUIDStatusParam(user.uid, "B0D1E0000001")).getAsJsonObject();
        assertEquals(addressOf(where), address.getText().toString());
        String unread = ask(APIParams.getGetMessageNumParam(user.uid, "B0D1E0000001")).getAsJsonObject()
                .get("num").getAsString();
        assertEquals(unread, text(main, R.id.bar_tv_bubble));
        // One fence is enabled for this baby.
        assertEquals("1个围栏已开启", text(main, R.id.tv_safe_fence_count));

        // The real-time fix: its power and signal, and whether the baby is in the enabled fence "家".
        main.findViewById(R.id.rl_safe_locate).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.tv_safe_fence).length() > 0;
            }
        });
        JsonObject real = ask(APIParams.getGetBabyStatusParam(PHONE, "B0D1E0000001", "0")).getAsJsonObject();
        // The power comes from the server's reply, while the signal is expected as a fixed 5格.
        assertTrue(text(main, R.id.tv_safe_status), text(main, R.id.tv_safe_status)
                .endsWith("电量 " + real.get("power").getAsString() + "% · 信号 5格"));
        // Whether the baby is inside is decided by the "inside" flag of the first fence in the
        // reply.
        boolean inside = "1".equals(real.getAsJsonArray("fences").get(0).getAsJsonObject().get("inside").getAsString());
        assertEquals(inside ? "宝宝在“家”围栏内" : "宝宝不在已开启的围栏内", text(main, R.id.tv_safe_fence));
        // A real-time fix earns a point, shown with the new total.
        final Intent[] points = new Intent[1];
        // The points screen starts after the fix, carrying the event type and the new total.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                points[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return points[0] != null;
            }
        });
        assertEquals(JifenActivity.class.getName(), points[0].getComponent().getClassName());
        assertEquals("GetReal", points[0].getStringExtra("event_type"));
        assertEquals(ask(APIParams.getIntegralNumParam(user.uid)).getAsString(), points[0].getStringExtra("jifen_sum"));

        // Meanwhile the day's version check found 2.0.8 (the app is 2.0.7) and offers it.
        AlertDialog update = null;
        // If more than one shown dialog matches, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("2.0.8")) {
                update = (AlertDialog) d;
            }
        }
        assertNotNull("no update dialog", update);
        // The positive button opens the APK link in a browser through ACTION_VIEW.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/files/budiu-2.0.8.apk"));

        // The push service's answer to MainActivity's registration: the ids are kept, the
        // registration stops, and the Safe tab, shown again, binds the channel to the baby.
        final String ids = pushIds();
        // Once the ids are kept, MainActivity drops its push handler.
        assertNull(main.mPushHandler);
        // Leaving the Safe tab and coming back shows it again, which makes it bind the channel.
        clickTab(main, R.id.btn_health_ah);
        clickTab(main, R.id.btn_safe_ah);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks the binding on the server's side, for this phone and chip.
                return ids.equals(server.pusher(PHONE, "B0D1E0000001"));
            }
        });
    }
}
