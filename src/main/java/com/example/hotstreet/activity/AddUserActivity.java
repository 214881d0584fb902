/*
 * Collects a staff account and password, rejects either one if blank, and sends them through
 * BaseActivity.doPost. The account is URL-encoded and the password goes through rsaPassword. The
 * stored "params" value from SharedPrefrencesTool is appended as u. On the reply "Partner_Add" the
 * screen shows a success toast and closes.
 */
package com.example.hotstreet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.Constant;

import java.net.URLEncoder;

/**
 * 添加员工：账号(手机号)和密码提交到Partner_Add，成功后返回成员管理
 */
public class AddUserActivity extends BaseActivity {
	private EditText mNameEditText;
	private EditText mPassEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser);
		mNameEditText = (EditText) findViewById(R.id.adduser_name_text);
		mPassEditText = (EditText) findViewById(R.id.adduser_pass_text);
		findViewById(R.id.adduser_back_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.adduser_add_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the account is trimmed; the password is sent as typed, so spaces in it
				// count toward the empty check and the value.
				String name = mNameEditText.getText().toString().trim();
				String pass = mPassEditText.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(AddUserActivity.this, "请输入员工账号", Toast.LENGTH_SHORT).show();
				} else if (pass.isEmpty()) {
					Toast.makeText(AddUserActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					try {
						doPost(Constant.URL_PARTNER_ADD, "i_tel=" + URLEncoder.encode(name, "UTF-8") + "&i_psd=" + rsaPassword(pass)
								+ "&u=" + SharedPrefrencesTool.getString(AddUserActivity.this, "params"), "Partner_Add", "添加成功", true);
					} catch (Exception e) {
						// An encoding or encryption failure is only printed, so no request goes
						// out and the user sees no message.
						e.printStackTrace();
					}
				}
			}
		});
	}
}
