/*
 * Helpers that reach the main screen through the app's own screens. startLogin marks the guide as
 * seen and runs EntryActivity until it starts LoginActivity; login fills in and submits the form;
 * toMain builds the MainActivity that the login started and waits for the Safe tab's status.
 * Robolectric only records the activities that are started, so nextActivity polls those records
 * and each helper builds the activity itself, in that order. There are also helpers for throttled
 * tab clicks, for reading a TextView, and for the address text the map gives for a position.
 */
package com.albevia.budiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.framework.map.AppMap;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a person does (launcher, login) and reaches the main screen. The app keeps its
 * state in statics, so each test class starts it once.
 */
public abstract class HomeTestBase extends AppTestBase {

    /**
     * The tests log in with PHONE and "123456", and with MOTHER and "654321".
     */
    protected static final String PHONE = "13800138000";
    protected static final String MOTHER = "13900139000";

    /** From the launcher to the login screen (the first run's guide already seen). */
    protected Activity startLogin() throws Exception {
        // Written with commit so the flag is stored before EntryActivity reads it, sending the
        // launcher to the login instead of the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("Budiu", 0).edit()
                .putBoolean("app_first_login", false).commit();
        Robolectric.buildActivity(EntryActivity.class).setup();
        // A step of 500 ms moves the app's clock 550 ms per poll, counting waitFor's 50, so
        // EntryActivity's 2 s timer falls due after about four polls.
        Activity login = Robolectric.buildActivity(LoginActivity.class, nextActivity(LoginActivity.class, 500))
                .setup().get();
        idle();
        return login;
    }

    protected MainActivity login(String phone, String password) throws Exception {
        Activity login = startLogin();
        ((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password_al)).setText(password);
        login.findViewById(R.id.btn_login_al).performClick();
        return toMain();
    }

    /** The main screen the login starts, once the Safe tab shows the baby's position. */
    protected MainActivity toMain() throws Exception {
        // No clock step is needed here: the login starts MainActivity once the server's reply
        // arrives from another thread, so the wait is real time only.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, nextActivity(MainActivity.class, 0))
                .setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The status text only fills once the Safe tab has the baby's position, which
                // makes it the sign that the main screen is ready.
                return text(main, R.id.tv_safe_status).length() > 0;
            }
        });
        return main;
    }

    private Intent nextActivity(final Class<?> cls, final long step) throws Exception {
        // A one-element array lets the anonymous Callable keep the intent it finds.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (step > 0) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                }
                // getNextStartedActivity removes the intent it returns, so started activities of
                // other classes are dropped while waiting.
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
                // Once found, the intent stays in next[0], so a later empty poll does not lose it.
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Tabs take a click 300 ms after the last one. */
    protected static void clickTab(MainActivity main, int tab) throws Exception {
        // 310 ms keeps the click past the 300 ms gap the tabs need after the last click.
        Thread.sleep(310);
        main.findViewById(tab).performClick();
        // Runs the work the click posted, so the new tab is in place when this returns.
        idle();
    }

    protected static String text(Activity act, int id) {
        // Fails with a cast error if the id is not a TextView, or with a null pointer if the view
        // is absent.
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The address the map gives for a {lat, lng} reply of the server. */
    protected static String addressOf(JsonObject where) throws Exception {
        // An AtomicReference, because the geocoder's answer may come on another thread.
        final AtomicReference<String> address = new AtomicReference<String>();
        AppMap.getLatLngToAddress(new Double[] {where.get("lat").getAsDouble(), where.get("lng").getAsDouble()},
                new AppMap.OnAppGetGeoCoderResultListener() {
                    public void onAppGetGeoCodeResult(Double[] latLng) {
                    }

                    public void onAppGetReverseGeoCodeResult(String city, String a) {
                        // Built like the app's Safe-tab address text, so tests can compare it with
                        // tv_safe_address as it stands.
                        address.set("宝宝在 " + a + " 附近");
                    }

                    public void onAppGetReverseGeoCodeDetail(String c, String p, String d, String s, String n) {
                    }

                    // A failure leaves the address null, so idleUntil gives up after 30 s with a
                    // timeout error.
                    public void onFailed() {
                    }
                });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return address.get() != null;
            }
        });
        return address.get();
    }
}
