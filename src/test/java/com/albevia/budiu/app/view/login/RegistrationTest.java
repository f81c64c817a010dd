/*
 * Walks registration from the login view: it enters a new phone, then checks that the code screen
 * shows the number with +86. It asks for the code again, types the latest code, sets a nickname
 * and password, and expects the bind-device view, with the phone and password saved in AppData.
 */
package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.AppData;

import org.junit.Test;

/** Phone, the code it was sent (asked again by voice), nickname and password, then binding. */
public class RegistrationTest extends LoginFlowBase {

    @Test
    public void registrationEndsAtBinding() throws Exception {
        startApp();
        tap(R.id.view_login, R.id.btn_register_loginbt_al);
        waitFor(shown(R.id.view_registe_phone));
        type(R.id.view_registe_phone, R.id.edt_phonenumber_arp, "13511112222");
        tap(R.id.view_registe_phone, R.id.btn_next_button_arp);
        // The first code is read only so that code() clears the captured output; the later call
        // then waits for the code printed after the retry instead of returning this one.
        code("13511112222");
        waitFor(shown(R.id.view_registe_identycode));
        assertEquals("+86 13511112222",
                ((TextView) view(R.id.view_registe_identycode, R.id.tv_phonenumber_ari)).getText().toString());
        // the SMS does not come: ask for the code by voice, which replaces it
        tap(R.id.view_registe_identycode, R.id.btn_retrysend_button_ari);
        type(R.id.view_registe_identycode, R.id.edt_identycode_ari, code("13511112222"));
        tap(R.id.view_registe_identycode, R.id.btn_next_button_ari);
        waitFor(shown(R.id.view_registe_user));
        type(R.id.view_registe_user, R.id.edt_nickname_aru, "Lily");
        type(R.id.view_registe_user, R.id.edt_password_aru, "abc123");
        tap(R.id.view_registe_user, R.id.btn_finish_button_aru);
        waitFor(shown(R.id.view_bind_device));
        // These values come from the phone and the password typed above, which shows the finished
        // registration stored them.
        assertEquals("13511112222", AppData.getInstance().getString("user_phone"));
        assertEquals("abc123", AppData.getInstance().getString("user_password"));
    }
}
