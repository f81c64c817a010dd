package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.AppData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The trial button makes a trial account on the demo device and logs in as it; the main
 * screen keeps the trial user out of the "mine" tab, and the login it offers holds the last real user.
 */
public class TrialAccountTest extends LoginFlowBase {

    @Test
    public void trialAccountLogsIn() throws Exception {
        startApp();
        // A real login comes first so that the last real user is stored; the form checked at the
        // end must hold these values.
        loginAs("13800138000", "123456");
        // Consumes this login's main-screen start, so the wait below sees the trial login's start.
        waitForStart(login);
        tap(R.id.view_login, R.id.btn_budiu_exp);
        confirmDialog();
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String pid = AppData.getInstance().getString("experience_user_pid");
        // The message shows the pid when it fails.
        assertTrue(pid, pid.startsWith("145"));
        // The trial pid becomes the current user_phone as well.
        assertEquals(pid, AppData.getInstance().getString("user_phone"));
        assertEquals("B0D1E0EEEE01", AppData.getInstance().getString("experience_baby_mac"));
        // the trial limit: no "mine" tab, an offer to log in instead
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        tap(home.findViewById(R.id.btn_setting_ah));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_content_text) != null;
            }
        });
        assertEquals(home.getString(R.string.dialog_congtent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_text)).getText().toString());
        // Its "log in" leads to the login form, which holds the last real user, not the trial one.
        confirmDialog();
        waitFor(shown(R.id.view_login));
        assertEquals("13800138000", ((TextView) view(R.id.view_login, R.id.edt_phonenumber_al)).getText().toString());
        assertEquals("123456", ((TextView) view(R.id.view_login, R.id.edt_password_al)).getText().toString());
    }
}
