/*
 * Logs in as 13800138000 and checks that MainActivity is started, that the login activity is
 * finishing, and that the locally stored user info contains B0D1E0000001, then waits for the later
 * fetches.
 */
package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;

import java.util.concurrent.Callable;

import org.junit.Test;

/** An account with babies logs in and goes on to the main screen. */
public class LoginTest extends LoginFlowBase {

    @Test
    public void loginWithBabiesGoesToMain() throws Exception {
        startApp();
        loginAs("13800138000", "123456");
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(AppData.getInstance().getString(Constants.USER_INFO_ON_LOCAL).contains("B0D1E0000001"));
        // the points and the avatars are fetched
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only once jifen_acount is set and exactly two avatar files are in
                // the folder named by the phone's MD5; avatars() gives an empty array while that
                // folder is missing.
                return Constants.getString("jifen_acount") != null && avatars("13800138000").length == 2;
            }
        });
    }
}
