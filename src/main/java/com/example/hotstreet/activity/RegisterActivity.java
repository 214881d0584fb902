package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.EncryptionTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.RsaHelper;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity {

	private EditText mAccountEditText, mValidateEditText, mPasswordEditText, mPassword2EditText;
	private ProgressDialog progress;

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
			String account = mAccountEditText.getText().toString();
			switch (v.getId()) {
			case R.id.register_back_image:
				finish();
				break;
			case R.id.register_validate_button:
				if ("".equals(account)) {
					Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else {
					doPost(Constant.URL, "i_tel=" + account, "Get_Reg_1", "验证码已发送");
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
						String rsaPass = URLEncoder.encode(RsaHelper.encryptDataFromStr(EncryptionTool.md5(password),
								HttpTool.loadPublicKey(Constant.PUCLIC_KEY)), "UTF-8");
						doPost(Constant.URL_REG, "i_tel=" + account + "&i_code=" + code + "&i_psd=" + rsaPass, "Reg", "注册成功");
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

	// 获取验证码(Get_Reg_1)或注册(Reg)，成功时提示，注册成功后返回登录
	private void doPost(final String path, final String params, final String okMsg, final String okText) {
		progress = AppUtil.showProgress(this, "正在加载数据...");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(new URL(path), params, RegisterActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				progress.dismiss();
				String msg = "";
				String word = "网络加载失败";
				try {
					JSONObject jsonOb = new JSONArray(result).getJSONObject(0);
					msg = jsonOb.getString("msg");
					word = jsonOb.getString("msg_word");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (okMsg.equals(msg)) {
					Toast.makeText(RegisterActivity.this, okText, Toast.LENGTH_SHORT).show();
					if ("Reg".equals(okMsg)) {
						finish();
					}
				} else {
					Toast.makeText(RegisterActivity.this, word, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
