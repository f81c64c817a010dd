/*
 * Opens the login screen, takes the trial entry and confirms its dialog, then reaches the main
 * screen as a trial user. A click on the mine tab must raise a prompt dialog, must not add a
 * HomeSettingFragment, and must leave the Safe map shown.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A trial user is kept out of the mine tab. */
public class HomeTrialTest extends HomeTestBase {

    @Test
    public void aTrialUserIsKeptOutOfTheMineTab() throws Exception {
        Activity login = startLogin();
        login.findViewById(R.id.btn_budiu_exp).performClick();
        final Dialog[] ask = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ask[0] = ShadowDialog.getLatestDialog();
                return ask[0] != null && ask[0].isShowing();
            }
        });
        // re_btn1 confirms the trial.
        ask[0].findViewById(R.id.re_btn1).performClick();
        MainActivity main = toMain();
        clickTab(main, R.id.btn_setting_ah);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The prompt is recognised by its tv_content_text view, not just by a showing
                // dialog.
                return d.isShowing() && d.findViewById(R.id.tv_content_text) != null;
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_congtent),
                ((TextView) prompt.findViewById(R.id.tv_content_text)).getText().toString());
        // No HomeSettingFragment must have been added at all, not only hidden.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof HomeSettingFragment);
        }
        assertTrue(main.findViewById(R.id.map_safe).isShown());
    }
}
