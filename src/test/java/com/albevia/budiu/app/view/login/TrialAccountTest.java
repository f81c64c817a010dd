package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 7: the trial button makes a trial account on the demo device and logs in as it; the main
 * screen keeps the trial user out of the "mine" tab.
 */
public class TrialAccountTest extends LoginFlowBase {

    @Test
    public void trialAccountLogsIn() throws Exception {
        startApp();
        tap(R.id.view_login, R.id.btn_budiu_exp);
        confirmDialog();
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String pid = AppData.getInstance().getString("experience_user_pid");
        assertTrue(pid, pid.startsWith("170"));
        assertEquals(pid, AppData.getInstance().getString("user_phone"));
        assertEquals("B0D1E0EEEE01", AppData.getInstance().getString("experience_baby_mac"));
        // the trial limit: no "mine" tab, an offer to log in instead
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        tap(home.findViewById(R.id.btn_setting_ah));
        assertEquals(home.getString(R.string.dialog_congtent), dialogText());
    }
}
