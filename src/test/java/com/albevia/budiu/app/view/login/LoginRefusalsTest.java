package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;

import com.albevia.budiu.R;

import org.junit.Test;

/** The refusals on the login flow: the app's own checks and the server's answers. */
public class LoginRefusalsTest extends LoginFlowBase {

    @Test
    public void refusals() throws Exception {
        startApp();
        // An empty phone and a ten-digit one both fail the app's own format check before any
        // request is made.
        loginAs("", "123456");
        assertEquals("手机号格式不正确！", dialogText());
        loginAs("1380013800", "123456");
        assertEquals("手机号格式不正确！", dialogText());
        // An empty password is refused locally as well.
        loginAs("13800138000", "");
        assertEquals("密码不能为空！", dialogText());
        loginAs("13800138000", "wrong");
        // A wrong password reaches the server, and its refusal comes as a toast, not a dialog.
        assertEquals("密码错误", toast());
        // registration of a phone that has an account
        tap(R.id.view_login, R.id.btn_register_loginbt_al);
        waitFor(shown(R.id.view_registe_phone));
        type(R.id.view_registe_phone, R.id.edt_phonenumber_arp, "13800138000");
        tap(R.id.view_registe_phone, R.id.btn_next_button_arp);
        assertEquals("手机号已注册！", dialogText());
        // The bar's left button leads back to the login view.
        tap(R.id.view_registe_phone, R.id.bar_rl_left);
        waitFor(shown(R.id.view_login));
        // a forgotten password of a phone without an account
        tap(R.id.view_login, R.id.tv_forgetpassword_login_al);
        waitFor(shown(R.id.view_forget_password_phone));
        // This phone has no account in the seed.
        type(R.id.view_forget_password_phone, R.id.edt_phonenumber_afpp, "13522223333");
        tap(R.id.view_forget_password_phone, R.id.btn_next_button_afpp);
        assertEquals("手机号未注册！", dialogText());
    }
}
