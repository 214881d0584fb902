package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * 忘记密码：先填账号和验证码，下一步填新密码
 */
public class FindPasswordActivity extends Activity {

	private EditText mAccountEditText, mValidateEditText, mNewPasswordEditText;
	private String account, code;
	private ProgressDialog progress;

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
					doPost(Constant.URL, "i_tel=" + account, "Get_Reg_1", "验证码已发送");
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
						String rsaPass = URLEncoder.encode(RsaHelper.encryptDataFromStr(EncryptionTool.md5(password),
								HttpTool.loadPublicKey(Constant.PUCLIC_KEY)), "UTF-8");
						doPost(Constant.URL_FORGETPAS, "i_tel=" + account + "&i_code=" + code + "&i_psd=" + rsaPass,
								"Mod_ForgetPsd", "修改成功");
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

	// 获取验证码(Get_Reg_1)或修改密码(Mod_ForgetPsd)，修改成功后返回登录
	private void doPost(final String path, final String params, final String okMsg, final String okText) {
		progress = AppUtil.showProgress(this, "正在加载数据...");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(new URL(path), params, FindPasswordActivity.this);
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
					Toast.makeText(FindPasswordActivity.this, okText, Toast.LENGTH_SHORT).show();
					if ("Mod_ForgetPsd".equals(okMsg)) {
						finish();
					}
				} else {
					Toast.makeText(FindPasswordActivity.this, word, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
