/*
 * Resets a forgotten password in two steps within one activity. The first layout takes the phone
 * number and a verification code, with a button that asks the server to send a code. The second
 * layout, swapped in with setContentView, takes the new password. One click listener serves every
 * button of both layouts. account and code are kept in fields so the second step can send them
 * with the encrypted new password.
 */
package com.example.hotstreet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.Constant;


/**
 * 忘记密码：先填账号和验证码，下一步填新密码
 */
public class FindPasswordActivity extends BaseActivity {

	private EditText mAccountEditText, mValidateEditText, mNewPasswordEditText;
	private String account, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mAccountEditText = (EditText) findViewById(R.id.find_account_edit);
		mValidateEditText = (EditText) findViewById(R.id.find_validate_edit);
		findViewById(R.id.find_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.find_validate_button).setOnClickListener(mClickListener);
		findViewById(R.id.find_xiayibu_button).setOnClickListener(mClickListener);
	}

	/**
	 * Field initializers run before onCreate, so the listener already exists when onCreate
	 * attaches it to the buttons.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_back_image:
			case R.id.find_next_back_image:
				finish();
				break;
			case R.id.find_validate_button:
				account = mAccountEditText.getText().toString();
				if ("".equals(account)) {
					Toast.makeText(FindPasswordActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else {
					doPost(Constant.URL, "i_tel=" + account, "Get_Reg_1", "验证码已发送", false);
				}
				break;
			case R.id.find_xiayibu_button:
				account = mAccountEditText.getText().toString();
				code = mValidateEditText.getText().toString();
				if ("".equals(account)) {
					Toast.makeText(FindPasswordActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else if ("".equals(code)) {
					Toast.makeText(FindPasswordActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
				} else {
					// Replacing the layout drops the first-step views, so the second-step buttons
					// are given the same listener here. The old EditText references stay set but
					// are no longer on screen.
					setContentView(R.layout.activity_find_password_next);
					((TextView) findViewById(R.id.find_next_account_text)).setText(account);
					mNewPasswordEditText = (EditText) findViewById(R.id.find_next_newpassword_edit);
					findViewById(R.id.find_next_back_image).setOnClickListener(mClickListener);
					findViewById(R.id.find_next_succ_button).setOnClickListener(mClickListener);
				}
				break;
			case R.id.find_next_succ_button:
				String password = mNewPasswordEditText.getText().toString();
				if ("".equals(password)) {
					Toast.makeText(FindPasswordActivity.this, "请填写新密码", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// account and code are the values captured when "next" was pressed,
						// because their inputs are gone after the layout swap.
						doPost(Constant.URL_FORGETPAS, "i_tel=" + account + "&i_code=" + code + "&i_psd=" + rsaPassword(password),
								"Mod_ForgetPsd", "修改成功", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
