/*
 * Runs the forgotten-password flow from the login view: it enters a phone, reads the verification
 * code printed for it, sets a new password and confirms the dialog. It then checks that the login
 * view returns pre-filled with that phone and password, and that logging in starts MainActivity.
 * Each screen is waited for with shown() before the test types into it or taps it.
 */
package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;

import org.junit.Test;

/** Phone, the code it was sent, a new password, then a login with it. */
public class ForgottenPasswordTest extends LoginFlowBase {

    @Test
    public void forgottenPasswordThenLoginWithTheNewOne() throws Exception {
        startApp();
        tap(R.id.view_login, R.id.tv_forgetpassword_login_al);
        waitFor(shown(R.id.view_forget_password_phone));
        type(R.id.view_forget_password_phone, R.id.edt_phonenumber_afpp, "13900139000");
        tap(R.id.view_forget_password_phone, R.id.btn_next_button_afpp);
        // code() waits until the captured output holds a code for this phone and takes the last
        // one, then clears the output, so it must follow the tap that asks for the code.
        String sms = code("13900139000");
        waitFor(shown(R.id.view_forget_password_cdkey));
        type(R.id.view_forget_password_cdkey, R.id.edt_identycode_ari, sms);
        tap(R.id.view_forget_password_cdkey, R.id.btn_next_button_ari);
        waitFor(shown(R.id.view_forget_password_reset));
        type(R.id.view_forget_password_reset, R.id.edt_pwd_arp, "newpass");
        tap(R.id.view_forget_password_reset, R.id.btn_finish_button_arp);
        confirmDialog();
        waitFor(shown(R.id.view_login));
        // The login form is expected to carry over the phone and the new password, so tapping
        // login needs no typing.
        assertEquals("13900139000",
                ((EditText) view(R.id.view_login, R.id.edt_phonenumber_al)).getText().toString());
        assertEquals("newpass", ((EditText) view(R.id.view_login, R.id.edt_password_al)).getText().toString());
        tap(R.id.view_login, R.id.btn_login_al);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }
}
