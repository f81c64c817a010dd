/*
 * Checks that switching to a baby whose chip is not active leads to its activation. The mother is
 * logged in and a second chip is bound through direct server requests, and then the app is driven
 * through its screens: the bar's left button opens the baby list, picking the new baby raises the
 * activation question, confirming it shows a toast, and the server is asked again. Every wait
 * polls dialogs or toasts, because the app's replies arrive from other threads.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.albevia.budiu.framework.api.APIParams;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chip of a baby switched to on the Safe tab is activated there. */
public class ChipActivateTest extends HomeTestBase {

    /** The mother also binds the second chip, which is not active; she switches to it and activates it. */
    @Test
    public void switchingToABabyWithAnInactiveChipAsksToActivateIt() throws Exception {
        JsonObject mother = ask(APIParams.getUserLoginParam(MOTHER, "654321")).getAsJsonObject();
        String uid = mother.get("uid").getAsString();
        // The chip is bound before the login in the app, so the baby list the app loads already
        // holds it.
        ask(APIParams.getGetBindBabyParam(uid, "B0D1E0000002", "小丢", "2", "2012-3-4", "妈妈"));
        final MainActivity main = login(MOTHER, "654321");
        main.findViewById(R.id.bar_rl_left).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The version check's update dialog is an AlertDialog too; the list is the one with items.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
            }
        });
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the newly bound baby, shown with zero unread messages and zero fences.
        assertEquals("小丢（0条未读 · 0个围栏）", list.getListView().getAdapter().getItem(1));
        shadowOf(list).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_text);
                return content != null && ShadowDialog.getLatestDialog().isShowing()
                        && main.getString(R.string.safe_activate_ask).equals(content.getText().toString());
            }
        });
        // The bar already names the chosen baby while the activation question is still open.
        assertEquals("小丢", text(main, R.id.bar_tv_left));
        // re_btn1 accepts the activation.
        ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.safe_activate_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // need_activate of "0" shows that the server recorded the activation, not only that the
        // toast appeared.
        JsonObject status = ask(APIParams.getGetActivateStatusParam(uid, "B0D1E0000002", "0")).getAsJsonObject();
        assertEquals("0", status.get("need_activate").getAsString());
    }
}
