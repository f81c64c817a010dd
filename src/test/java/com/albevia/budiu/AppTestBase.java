package com.albevia.budiu;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.albevia.budiu.framework.bluetooth.service.BluetoothService;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.net.CommonService;
import com.albevia.budiu.framework.net.ResultHandle;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.albevia.budiu.stub.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the app's start needs on the Robolectric host, for tests that run the app as a person does:
 * the server stand-in on 127.0.0.1 with the app pointed at it (the budiu.server setting), mounted
 * external storage, and the Bluetooth service's binder for the binding BudiuApplication makes
 * (without it, the app's connection gets a null binder and binds again on every idle, forever).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start(0).pointApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService")
                .setPackage(app.getPackageName());
        // The binder is registered before anything idles the main looper: the bind that
        // BudiuApplication.onCreate posted looks it up when it runs, and with none it binds again.
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class, bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothService.class), controller.get().onBind(bind));
        // Creating the service idles the looper, so it has to come after the registration above.
        controller.create();
    }

    @After
    public void stopHost() {
        // Every test gets its own server, so state changed on it does not carry over to the next
        // test.
        server.stop();
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (replies arrive from other threads), at most 30 s. */
    protected static void idleUntil(Callable<Boolean> cond) throws Exception {
        // The deadline is wall-clock time, checked about every 10 ms; when it passes, the test
        // fails with an AssertionError instead of hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            // The sleep gives the threads that carry replies time to post them.
            Thread.sleep(10);
        }
    }

    /**
     * Like idleUntil, but the app's clock moves on 50 ms before each check, so that delayed posts
     * (dialogs, polls) run; what falls due once cond holds runs too.
     */
    public static void waitFor(final Callable<Boolean> cond) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check moves the clock 50 ms. A 2 s delayed post, for example, runs after
                // about 40 checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return cond.call();
            }
        });
        // One last idle runs what cond's last clock step made due.
        idle();
    }

    /** Waits for the app's push registration: its ids as bind_pusher stores them ("user_id/channel_id"). */
    protected static String pushIds() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the channel id is waited for; the user id is read once it is there. A user
                // id that is still unset would show as "null/…".
                return Constants.getString(Constants.PUSH_CHANNELID) != null;
            }
        });
        return Constants.getString(Constants.PUSH_USERID) + "/" + Constants.getString(Constants.PUSH_CHANNELID);
    }

    /** The data of the server's reply to params, sent as the app sends them. */
    protected static JsonElement ask(Params params) throws Exception {
        // The reply may come on another thread, hence the AtomicReference.
        final AtomicReference<String> reply = new AtomicReference<String>();
        new CommonService().request(params, new ResultHandle() {
            public void netRequestSuccess(String response) {
                reply.set(response);
            }

            public void netRequestFailed(String response) {
                // Failures are prefixed so that the assertion below fails with the whole reply as
                // its message.
                reply.set("failed " + response);
            }

            public void netRequestProgress(int current, int total) {
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply.get() != null;
            }
        });
        assertFalse(reply.get(), reply.get().startsWith("failed"));
        // Gives the reply's "data" member, or null if the reply has none.
        return JsonParser.parseString(reply.get()).getAsJsonObject().get("data");
    }
}
