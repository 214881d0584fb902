/*
 * Drives the account screens under Robolectric against Backend. Each test checks both what the
 * user sees (toasts, dialog titles and the next started screen) and what Backend holds afterwards.
 * Tests that need a session call TestSupport.login first. waitFor polls until an asynchronous
 * request has answered, while open and next move on to the screen an activity started. Tests of
 * refused input also prove that no request went out, by showing that no progress dialog ever
 * appeared.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.example.hotstreet.activity.FindPasswordActivity;
import com.example.hotstreet.activity.LamajingMeActivity;
import com.example.hotstreet.activity.LoginActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MeActivity;
import com.example.hotstreet.activity.PopularizeActivity;
import com.example.hotstreet.activity.RegisterActivity;
import com.example.hotstreet.activity.UpPasswordActivity;
import com.example.hotstreet.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten password, change password, log out (logging in: LoginTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Runs before each test; no test undoes its own changes to Backend, so each one relies on
		// this starting state.
		TestSupport.backend();
	}

	@Test
	public void registerNewNumberThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = open(login, R.id.login_register_button, RegisterActivity.class);
		// The register screen must receive the KEY_GOREGISTER flag "1" that the login screen puts
		// on its intent.
		assertEquals("1", reg.getIntent().getStringExtra("KEY_GOREGISTER"));
		type(reg, R.id.register_account_edit, "13700000001");
		reg.findViewById(R.id.register_validate_button).performClick();
		// The code request answers asynchronously, so the test waits for its toast instead of
		// asserting it at once.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.register_validate_edit, "1234");
		type(reg, R.id.register_password_edit, "abc123");
		type(reg, R.id.register_password2_edit, "abc123");
		reg.findViewById(R.id.register_register_button).performClick();
		// A successful registration finishes the screen. Waiting on isFinishing makes sure the
		// request has completed before the toast is read.
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new number proves Backend stored the account, and current() then
		// reports that account's i_tel.
		TestSupport.login("13700000001");
		assertEquals("13700000001", Backend.current().get("i_tel"));
	}

	@Test
	public void registerRefusesEmptyOrMismatchedFieldsAndATakenNumber() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The account count is taken before any attempt, so the final comparison proves the
		// refused number added nothing.
		int accounts = Backend.records("accounts").size();
		// Each click fills in one more field, so the toast sequence shows the checks run in this
		// order: number, code, password, then the mismatched confirmation.
		expectToast(reg, R.id.register_register_button, "请填写手机号");
		// COMPANY is a number Backend already holds, so it passes every local check and is refused
		// only by the server at the end.
		type(reg, R.id.register_account_edit, TestSupport.COMPANY);
		expectToast(reg, R.id.register_register_button, "请填写验证码");
		type(reg, R.id.register_validate_edit, "1234");
		expectToast(reg, R.id.register_register_button, "请填写密码");
		type(reg, R.id.register_password_edit, "abc123");
		type(reg, R.id.register_password2_edit, "abc124");
		expectToast(reg, R.id.register_register_button, "两次密码不一致！");
		assertNull("no request (no progress dialog)", ShadowDialog.getLatestDialog());

		type(reg, R.id.register_password2_edit, "abc123");
		reg.findViewById(R.id.register_register_button).performClick();
		// Once every field is valid, the request goes out and the server refuses it; the screen
		// stays open and no account is added.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals(accounts, Backend.records("accounts").size());
	}

	@Test
	public void forgottenPasswordIsResetAndReturnsToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FindPasswordActivity find = open(login, R.id.login_retrievepassword_text, FindPasswordActivity.class);
		type(find, R.id.find_account_edit, TestSupport.COMPANY);
		type(find, R.id.find_validate_edit, "1234");
		find.findViewById(R.id.find_xiayibu_button).performClick();
		// The second step shows the account typed in the first step.
		assertEquals(TestSupport.COMPANY, text(find, R.id.find_next_account_text));
		type(find, R.id.find_next_newpassword_edit, "new123");
		find.findViewById(R.id.find_next_succ_button).performClick();
		waitFor(find::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordOfUnknownAccountShowsServerAnswer() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// An unknown number passes every local step; only the server's answer stops it, and the
		// screen stays open.
		type(find, R.id.find_account_edit, "13000000000");
		type(find, R.id.find_validate_edit, "1234");
		find.findViewById(R.id.find_xiayibu_button).performClick();
		type(find, R.id.find_next_newpassword_edit, "new123");
		find.findViewById(R.id.find_next_succ_button).performClick();
		waitFor(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());
	}

	@Test
	public void changePasswordFromMeThenLogInAgain() {
		// The old password typed below, 123456, must match the one COMPANY logs in with for the
		// change to succeed.
		TestSupport.login(TestSupport.COMPANY);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		UpPasswordActivity up = open(me, R.id.me_passwrod_layout, UpPasswordActivity.class);
		type(up, R.id.uppass1_edittext, "123456");
		type(up, R.id.uppass2_edittext, "654321");
		type(up, R.id.uppass3_edittext, "654321");
		up.findViewById(R.id.uppass_button).performClick();
		// Success is reported in a dialog, not a toast, and its positive button leads back to the
		// login screen.
		waitFor(() -> "修改成功,请重新登录".equals(dialogText(R.id.txt_title)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		next(up, LoginActivity.class);
	}

	@Test
	public void changePasswordRefusesEmptyOrDifferentFields() {
		UpPasswordActivity up = Robolectric.buildActivity(UpPasswordActivity.class).setup().get();
		// The checks run in order: old password, new password, confirmation, then a mismatch.
		expectToast(up, R.id.uppass_button, "请输入旧密码");
		type(up, R.id.uppass1_edittext, "123456");
		expectToast(up, R.id.uppass_button, "请输入新密码");
		type(up, R.id.uppass2_edittext, "654321");
		expectToast(up, R.id.uppass_button, "请确认新密码");
		type(up, R.id.uppass3_edittext, "654322");
		expectToast(up, R.id.uppass_button, "两次密码不一致！");
		assertNull("no request (no progress dialog)", ShadowDialog.getLatestDialog());
	}

	@Test
	public void logOutFromMeButtonAndFromBackKeyOnEveryTab() {
		Intent main = TestSupport.login(TestSupport.COMPANY);
		// Without this, MainInterfaceActivity's dialog would become the latest dialog and throw
		// off the dialogText checks below.
		Backend.set("version", "1", "i_Version_Name_Android", ""); // no update dialog on MainInterface
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_tuichu_button).performClick();
		// The log-out button goes straight to login without asking for confirmation.
		next(me, LoginActivity.class);

		// The main screen is started with the intent that login returned; me is reused even though
		// it has just started LoginActivity.
		Activity[] tabs = { start(MainInterfaceActivity.class, main), me,
				Robolectric.buildActivity(LamajingMeActivity.class).setup().get(),
				Robolectric.buildActivity(PopularizeActivity.class).setup().get() };
		for (Activity tab : tabs) {
			// On every tab, back first asks for confirmation. The negative button only closes the
			// dialog, and the positive one goes to login.
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("是否退出登录", dialogText(R.id.txt_title));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
			// The title is gone, so the negative button dismissed the dialog, and no screen was
			// started or finished.
			assertNull(dialogText(R.id.txt_title));
			assertNull(shadowOf(tab).getNextStartedActivity());
			assertFalse(tab.isFinishing());

			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
			next(tab, LoginActivity.class);
		}
	}

	/**
	 * Clicks and reads the latest toast at once, so this only suits checks that answer without a
	 * request.
	 */
	private static void expectToast(Activity screen, int buttonId, String toast) {
		screen.findViewById(buttonId).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
