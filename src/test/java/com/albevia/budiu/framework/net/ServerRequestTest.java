/*
 * Sends the app's login, trial-account and delete requests through NetAPI to the StubServer
 * started before each test. The replies are read from what ComponentControler hands to Collector
 * objects registered under the login and fence view ids. Each reply is a Request whose extras hold
 * the API key, a type and the JSON result text. The type is 0 on the success paths here and 1 on
 * the failures. Other cases send hand-built Params through NetFactory, to check that missing or
 * mismatched signatures are refused.
 */
package com.albevia.budiu.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albevia.budiu.R;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Requests made as the screens make them go signed to the stand-in server (stubs/server), and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRequestTest {

	private StubServer server;
	/** What reaches the login view's id (in MsgConfig's rows for login, user delete and budiu_exp). */
	private final BlockingQueue<Request> login = new LinkedBlockingQueue<Request>();
	/** What reaches the fence view's id, which no row of these requests names. */
	private final BlockingQueue<Request> fence = new LinkedBlockingQueue<Request>();

	/**
	 * Collector ignores updateView and viewHandle and queues only what netHandle gets, so the
	 * queues see network results alone.
	 */
	static class Collector implements UIObservableHandler {
		final BlockingQueue<Request> got;

		Collector(BlockingQueue<Request> got) {
			this.got = got;
		}

		public void updateView(int target, Request data) {
		}

		public void viewHandle(Request data) {
		}

		public void netHandle(Request data) {
			got.add(data);
		}
	}

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0).pointApp();
		ComponentControler.getInstance().addUIObservable(R.id.view_login, new Collector(login));
		ComponentControler.getInstance().addUIObservable(R.id.view_fence, new Collector(fence));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The next reply for the login view; loopj delivers on the paused main looper, so idle it. */
	private Request reply() throws InterruptedException {
		// This polls in 10 ms slices for up to 10 s and idles the main looper before each poll. It
		// fails if nothing arrives, and also requires the reply to name the login view under
		// what_from.
		long deadline = System.currentTimeMillis() + 10000;
		Request r = null;
		while (r == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			r = login.poll(10, TimeUnit.MILLISECONDS);
		}
		assertNotNull("no reply", r);
		assertEquals(R.id.view_login, r.getIntExtra("what_from", -1));
		return r;
	}

	private static JsonObject result(Request r) {
		return JsonParser.parseString(r.getStringExtra("net_response_result")).getAsJsonObject();
	}

	@Test
	public void loginReachesTheViewsOfItsRowWithTheUserAndBabies() throws Exception {
		assertTrue(NetAPI.requestUserLogin(R.id.view_login, "13800138000", "123456"));
		Request r = reply();
		assertEquals("login", r.getStringExtra("net_response_api"));
		// The result text is the assertion message, so a failing run shows the server's reply.
		assertEquals(r.getStringExtra("net_response_result"), 0, r.getIntExtra("net_response_type", -1));
		JsonObject user = result(r).getAsJsonObject("data");
		assertEquals("B0D1E0000001", user.getAsJsonArray("babylist").get(0).getAsJsonObject().get("mac").getAsString());
		// The fence queue must stay empty for 200 ms, so the login reply must not reach that view
		// too.
		assertNull(fence.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void wrongPasswordEmptyFieldAndUnsignedOrAlteredRequestsFail() throws Exception {
		assertTrue(NetAPI.requestUserLogin(R.id.view_login, "13800138000", "654321"));
		Request r = reply();
		assertEquals(1, r.getIntExtra("net_response_type", -1));
		assertEquals("密码错误", result(r).get("data").getAsString());
		// An empty password makes requestUserLogin return false, and no reply is awaited for it.
		assertFalse(NetAPI.requestUserLogin(R.id.view_login, "13800138000", ""));

		Params unsigned = new Params().setAPIKey("login").put("pid", "13800138000")
				.put("password", MD5Utils.getMD5("123456")).put("n", "1");
		assertEquals("签名错误", send(unsigned));
		// the signature covers the parameters: another phone under the same _sign is refused
		Params altered = APIParams.getUserLoginParam("13900139000", "654321")
				.put("pid", "13800138000");
		assertEquals("签名错误", send(altered));
	}

	/** Sends params through the login's service and returns the failure text (null on success). */
	private String send(Params params) throws InterruptedException {
		// The callbacks set these from whichever thread delivers them, and the wait loop below
		// reads them.
		final AtomicReference<String> failure = new AtomicReference<String>();
		final AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
		NetFactory.createServiceInstance(params.getAPIKey()).request(params, new ResultHandle() {
			public void netRequestSuccess(String response) {
				done.set(true);
			}

			public void netRequestFailed(String response) {
				failure.set(JsonParser.parseString(response).getAsJsonObject().get("data").getAsString());
				done.set(true);
			}

			public void netRequestProgress(int current_step, int total_step) {
			}
		});
		// This waits up to 10 s in 10 ms steps, idling the main looper each time, until either
		// callback has set done.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.get() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no reply", done.get());
		// A null return means netRequestSuccess was called.
		return failure.get();
	}

	@Test
	public void userDeleteRemovesTheTrialAccount() throws Exception {
		assertTrue(NetAPI.requestUserBudiuExp(R.id.view_login));
		// The trial request creates an account and returns its pid, which the delete and login
		// below use.
		String pid = result(reply()).getAsJsonObject("data").get("pid").getAsString();

		assertTrue(NetAPI.requestUserDelete(R.id.view_login, pid));
		Request r = reply();
		assertEquals(r.getStringExtra("net_response_result"), 0, r.getIntExtra("net_response_type", -1));
		// After the delete, a login with that pid must fail with type 1 and the failure text
		// asserted below.
		assertTrue(NetAPI.requestUserLogin(R.id.view_login, pid, "budiu"));
		r = reply();
		assertEquals(1, r.getIntExtra("net_response_type", -1));
		assertEquals("用户不存在", result(r).get("data").getAsString());
	}
}
