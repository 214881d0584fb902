package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.EncryptionTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.RsaHelper;

import java.net.URL;
import java.net.URLEncoder;
import java.security.PublicKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加员工：账号(手机号)和密码提交到Partner_Add，成功后返回成员管理
 */
public class AddUserActivity extends Activity {
	private EditText mNameEditText;
	private EditText mPassEditText;
	private ProgressDialog progress;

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
				String name = mNameEditText.getText().toString().trim();
				String pass = mPassEditText.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(AddUserActivity.this, "请输入员工账号", Toast.LENGTH_SHORT).show();
				} else if (pass.isEmpty()) {
					Toast.makeText(AddUserActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					try {
						doPost(name, pass);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 添加员工
	private void doPost(String name, String pass) throws Exception {
		PublicKey publicKey = HttpTool.loadPublicKey(Constant.PUCLIC_KEY);
		String rsaPass = URLEncoder.encode(RsaHelper.encryptDataFromStr(EncryptionTool.md5(pass), publicKey), "UTF-8");
		final URL url = new URL(Constant.URL_PARTNER_ADD);
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "i_tel=" + URLEncoder.encode(name, "UTF-8") + "&i_psd=" + rsaPass + "&u=" + rsaParams;
		progress = AppUtil.showProgress(this, "正在添加...");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, AddUserActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				progress.dismiss();
				String msg = "";
				String msgWord = "添加失败";
				try {
					JSONObject jsonOb = (JSONObject) new JSONArray(result).get(0);
					msg = jsonOb.getString("msg");
					msgWord = jsonOb.getString("msg_word");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("Partner_Add".equals(msg)) {
					Toast.makeText(AddUserActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(AddUserActivity.this, msgWord, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
