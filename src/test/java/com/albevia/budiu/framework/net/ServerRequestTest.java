package com.albevia.budiu.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Signed requests through the app's service layer to the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRequestTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0).pointApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends params as the app does and waits for the reply: {"success"|"failed", the JSON handed on}. */
	private String[] send(Params params) throws InterruptedException {
		final AtomicReference<String[]> reply = new AtomicReference<String[]>();
		new CommonService().request(params, new ResultHandle() {
			@Override
			public void netRequestSuccess(String response) {
				reply.set(new String[] {"success", response});
			}

			@Override
			public void netRequestFailed(String response) {
				reply.set(new String[] {"failed", response});
			}

			@Override
			public void netRequestProgress(int current_step, int total_step) {
			}
		});
		long deadline = System.currentTimeMillis() + 10000;
		while (reply.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply to " + params.getAPIKey(), reply.get());
		return reply.get();
	}

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	@Test
	public void loginIsSignedAndBringsTheUserWithTheBabiesBound() throws Exception {
		String[] r = send(APIParams.getUserLoginParam("13800138000", "123456"));
		assertEquals(r[1], "success", r[0]);
		JsonObject user = json(r[1]).getAsJsonObject("data");
		assertEquals("B0D1E0000001", user.getAsJsonArray("babylist").get(0).getAsJsonObject().get("mac").getAsString());
	}

	@Test
	public void wrongPasswordAndUnsignedOrAlteredRequestsFail() throws Exception {
		String[] r = send(APIParams.getUserLoginParam("13800138000", "654321"));
		assertEquals("failed", r[0]);
		assertEquals("密码错误", json(r[1]).get("data").getAsString());

		Params unsigned = new Params().setAPIKey("login").put("pid", "13800138000")
				.put("password", MD5Utils.getMD5("123456")).put("n", "1");
		assertEquals("签名错误", json(send(unsigned)[1]).get("data").getAsString());

		// the signature covers the parameters: another phone with the same _sign is refused
		Params altered = APIParams.getUserLoginParam("13900139000", "654321").put("pid", "13800138000");
		r = send(altered);
		assertEquals("failed", r[0]);
		assertEquals("签名错误", json(r[1]).get("data").getAsString());
	}

	@Test
	public void userDeleteRemovesTheTrialAccount() throws Exception {
		JsonObject trial = json(send(APIParams.getUserBudiuExp())[1]).getAsJsonObject("data");
		String pid = trial.get("pid").getAsString();
		assertEquals("success", send(APIParams.getUserLoginParam(pid, "budiu"))[0]);

		assertEquals("success", send(APIParams.getUserDeleteParam(pid))[0]);
		String[] r = send(APIParams.getUserLoginParam(pid, "budiu"));
		assertEquals("failed", r[0]);
		assertEquals("用户不存在", json(r[1]).get("data").getAsString());
	}
}
