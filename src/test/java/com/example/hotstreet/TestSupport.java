package com.example.hotstreet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hotstreet.activity.LoginActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.stub.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared support for the screen tests: the backend stand-in (stubs/server, seeded from stubs/seed.json),
 * signing in through the real LoginActivity, and a bounded wait.
 *
 * Seeded partner accounts (any password is accepted; `u` then means the account that logged in last, before
 * any login the default one):
 * <pre>
 *  tel          id   role
 *  13800000001  101  company 阳光早教中心, verified, i_industry "1" (早教), DEFAULT; 10 fans, employees 103/104,
 *                    memberships 501 (baby 201, to 2030-06-30) and 502 (baby 202, expired), 24 fan blogs,
 *                    promotions 901/902, products 911/912
 *  13800000002  102  company 平安宝贝保险, verified, i_industry "5" (insurance); insurance 921/922, promotion 903
 *  13800000003  103  employee 李老师 of 101 (i_sort "2")
 *  13800000004  104  employee 王老师 of 101 (no face)
 *  13800000005  105  company 新开摄影店, UNVERIFIED (i_vertify "0"); product 913
 *  13800000006  106  company 空空母婴店, verified, no fans/staff/members/promotions/products (no-data paths)
 * </pre>
 * Babies (fans): 13900000001..13900000012 = ids 201..212, month ages 3,5,9,12,15,18,20,24,30,40,8,14;
 * 201..210 follow 101 (201,202,203,206,208 within 5 days); 211, 212 are not 101's fans. Blogs 301..326,
 * question categories 401..404, topics 701..722. Read or tweak state with Backend.records(kind),
 * Backend.record(kind, id), Backend.current(), Backend.set(kind, id, field, value).
 */
public final class TestSupport {
	public static final String COMPANY = "13800000001";
	public static final String INSURANCE = "13800000002";
	public static final String EMPLOYEE = "13800000003";
	public static final String UNVERIFIED = "13800000005";
	public static final String EMPTY = "13800000006";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend stand-in (once per JVM) and reseeds it; call it in @Before. */
	public static void backend() {
		Backend.start();
		Backend.reset();
	}

	/** Opens LoginActivity, types tel and password and clicks 登录; returns the screen. */
	public static LoginActivity submitLogin(String tel, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_edit)).setText(tel);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_login_button).performClick();
		return login;
	}

	/** Signs in with a seeded account; returns the intent that started MainInterfaceActivity. */
	public static Intent login(String tel) {
		final LoginActivity login = submitLogin(tel, PASSWORD);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainInterfaceActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** The text of view id (R.id.txt_title, txt_msg, ...) in the latest dialog if it is showing, else null. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/** Runs the main looper until condition holds (50 ms steps, at most 20 s); fails on timeout. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting (20 s)");
	}
}
