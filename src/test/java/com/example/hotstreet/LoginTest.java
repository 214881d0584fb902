/*
 * Drives LoginActivity through TestSupport helpers against the Backend stub and checks what
 * reaches the screen, the shared preferences and the backend. A good sign-in stores "accoun" and
 * "params", and the next LoginActivity refills the account field. Blank fields are refused with a
 * toast before any request. An unknown account gets a dialog whose 确认 clears both fields, and a
 * lost network toasts 网络加载失败. The last test bypasses the activity and serves a multi-byte reply
 * from a loopback HttpServer to check that HttpTool.loginPost returns it intact.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hotstreet.activity.LoginActivity;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.HttpTool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in on LoginActivity and its error paths; HttpTool.loginPost decodes a reply whole. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the backend state that its assertions,
		// such as id 103, take for granted.
		TestSupport.backend();
	}

	@Test
	public void seededAccountOpensMainInterfaceWithSessionStored() {
		TestSupport.login(TestSupport.EMPLOYEE);
		// Both session keys are read back from the application's preferences; "params" only has to
		// be non-empty, not a particular value.
		assertEquals(TestSupport.EMPLOYEE, SharedPrefrencesTool.getString(RuntimeEnvironment.getApplication(), "accoun"));
		assertFalse(SharedPrefrencesTool.getString(RuntimeEnvironment.getApplication(), "params").isEmpty());
		// The backend's current session must be the EMPLOYEE account, whose record id is 103.
		assertEquals("103", Backend.current().get("id"));
		// onResume fills the account field from "accoun"
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(TestSupport.EMPLOYEE, text(again, R.id.login_account_edit));
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedWithToast() {
		// Each refusal is checked right after its own submit, because getTextOfLatestToast only
		// keeps the newest toast.
		TestSupport.submitLogin("", TestSupport.PASSWORD);
		assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
		TestSupport.submitLogin(TestSupport.COMPANY, "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		assertTrue("no request (no progress dialog)", ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void unknownAccountGetsWrongAccountDialog() {
		LoginActivity login = TestSupport.submitLogin("13000000000", TestSupport.PASSWORD);
		// Polled because the reply arrives off the main thread; until then the dialog title cannot
		// be read.
		TestSupport.waitFor(() -> "账号或密码错误".equals(TestSupport.dialogText(R.id.txt_title)));
		// A failed sign-in leaves "params" empty, so no stale session survives a wrong password.
		assertTrue(SharedPrefrencesTool.getString(RuntimeEnvironment.getApplication(), "params").isEmpty());
		// 确认 clears both fields
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("", text(login, R.id.login_account_edit));
		assertEquals("", text(login, R.id.login_password_edit));
	}

	@Test
	public void lostNetworkToastsLoadFailed() {
		TestSupport.offline(() -> {
			TestSupport.submitLogin(TestSupport.COMPANY, TestSupport.PASSWORD);
			TestSupport.waitFor(() -> "网络加载失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The progress dialog opened for the request must be dismissed once the request fails, not
		// left spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void replyIsDecodedWholeWhereAReadEndsInsideACharacter() throws Exception {
		// The prefix [{"msg":" is 9 bytes, so the first 2048-byte read holds 2039 bytes of 宝: 679
		// whole characters plus 2 bytes of the 680th. Decoding each read on its own would split
		// that character.
		String reply = "[{\"msg\":\"" + "宝".repeat(1000) + "\"}]"; // 3 bytes each: the 2048-byte reads end inside one
		// Port 0 lets the system choose a free port, which is read back through
		// server.getAddress().getPort() when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count, 9 + 3000 + 3 = 3012, not the 1012 characters of
			// the string.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
			// The handler ignores the request body, so empty params are enough; any broken
			// character makes the whole string differ.
			assertEquals(reply, HttpTool.loginPost(url, "", RuntimeEnvironment.getApplication()));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
