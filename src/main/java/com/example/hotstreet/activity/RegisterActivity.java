/*
 * Registers an account with a phone number, a verification code and a password entered twice. One
 * click listener reads the phone number for every button. It either requests a code ("Get_Reg_1")
 * or checks phone, code, password and match in that order, showing the first problem as a toast.
 * Only when all checks pass is the password encrypted with rsaPassword and sent; the reply "Reg"
 * closes the screen.
 */
package com.example.hotstreet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.Constant;


/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	private EditText mAccountEditText, mValidateEditText, mPasswordEditText, mPassword2EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mAccountEditText = (EditText) findViewById(R.id.register_account_edit);
		mValidateEditText = (EditText) findViewById(R.id.register_validate_edit);
		mPasswordEditText = (EditText) findViewById(R.id.register_password_edit);
		mPassword2EditText = (EditText) findViewById(R.id.register_password2_edit);
		findViewById(R.id.register_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.register_validate_button).setOnClickListener(mClickListener);
		findViewById(R.id.register_register_button).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read before the switch because both the code button and the register button need it;
			// the back button ignores it.
			String account = mAccountEditText.getText().toString();
			switch (v.getId()) {
			case R.id.register_back_image:
				finish();
				break;
			case R.id.register_validate_button:
				if ("".equals(account)) {
					Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else {
					doPost(Constant.URL, "i_tel=" + account, "Get_Reg_1", "验证码已发送", false);
				}
				break;
			case R.id.register_register_button:
				String code = mValidateEditText.getText().toString();
				String password = mPasswordEditText.getText().toString();
				String password2 = mPassword2EditText.getText().toString();
				if ("".equals(account)) {
					Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else if ("".equals(code)) {
					Toast.makeText(RegisterActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(RegisterActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
				} else if (!password.equals(password2)) {
					Toast.makeText(RegisterActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						doPost(Constant.URL_REG, "i_tel=" + account + "&i_code=" + code + "&i_psd=" + rsaPassword(password),
								"Reg", "注册成功", true);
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
