/*
 * Lets a signed-in user change their password. The button handler checks that the old, new and
 * confirmation fields are filled and that the new and confirmation values match, then calls
 * doPost. doPost hashes each password with EncryptionTool.md5, encrypts the hash with RsaHelper,
 * URL-encodes it, and posts it with the stored "params" value on a background AsyncTask. The reply
 * is read as a JSON array, and the "msg" of its first object decides the outcome: "Mod_Psd" shows
 * a dialog leading to LoginActivity, and anything else toasts "msg_word". The progress dialog is
 * opened by the click handler and dismissed in onPostExecute.
 */
package com.example.hotstreet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.EncryptionTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.RsaHelper;

import java.net.URL;
import java.net.URLEncoder;
import java.security.PublicKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *修改密码
 */
public class UpPasswordActivity extends BaseActivity {
	
	private EditText mPass1EditText;
	private EditText mPass2EditText;
	private EditText mPass3EditText;
	/**
	 * pass1 holds the old password, pass2 the new one and pass3 the confirmation; all three are
	 * re-read from the fields on every click.
	 */
	private String pass1;
	private String pass2;
	private String pass3;
	private Button mButton;
	
	// RSA公钥
	private PublicKey publicKey;		
	/**
	 * Set in the click handler just before doPost and read again in onPostExecute, so it must stay
	 * assigned across the background request.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		
		mPass1EditText = (EditText) findViewById(R.id.uppass1_edittext);
		mPass2EditText = (EditText) findViewById(R.id.uppass2_edittext);
		mPass3EditText = (EditText) findViewById(R.id.uppass3_edittext);
		mButton = (Button) findViewById(R.id.uppass_button);
		
		findViewById(R.id.uppass_back_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pass1 = mPass1EditText.getText().toString();
				pass2 = mPass2EditText.getText().toString();
				pass3 = mPass3EditText.getText().toString();
				// The checks run in field order, so only the first empty field is reported; a
				// fully filled form whose new values differ falls to the final else.
				if (pass1.isEmpty()) {
					Toast.makeText(UpPasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				}else if (pass2.isEmpty()) {
					Toast.makeText(UpPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}else if (pass3.isEmpty()) {
					Toast.makeText(UpPasswordActivity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
				}else if (pass2.equals(pass3)) {
					// Any exception thrown while preparing the request (key loading, hashing,
					// encrypting or encoding) is only printed and no toast is shown.
					try {
						progress = AppUtil.showProgress(UpPasswordActivity.this, "正在加载数据...");
						// The new password is passed first and the old one second, matching
						// doPost's parameter order.
						doPost(pass2, pass1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(UpPasswordActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 修改密码
	private void doPost(String pass2, String pass1) throws Exception {
		// The embedded string is handed to HttpTool.loadPublicKey, and the result is stored in the
		// field for both encryptions below; it is reloaded on every submit.
		publicKey = HttpTool.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMWVTQFCgkLZMI6urrhZhYZQBGbklBMMiM7Fgj3U2AdDF5JPlS9QTelps176BGnrFD4aKT1SSiFyGpwpvh1Z6YQj27Y65FEZKbjCr5jD7AmUFgGOvYmAvkIfU4TGj6BVjmQKw2GUJaF/56VFRPxv9bq4IcOnmKa6rg7a1Zf+VUnwIDAQAB");
		// 对密码加密
		String MD5Pass2 = EncryptionTool.md5(pass2);
		// Each password is hashed first and the hash is then encrypted; the ciphertext is
		// URL-encoded because it goes straight into a form-style body.
		String rsaPass2 = URLEncoder.encode(RsaHelper.encryptDataFromStr(MD5Pass2, publicKey), "UTF-8");
		
		String MD5Pass1 = EncryptionTool.md5(pass1);
		String rsaPass1 = URLEncoder.encode(RsaHelper.encryptDataFromStr(MD5Pass1, publicKey), "UTF-8");
		
		final URL url = new URL("http://service.hotstreet.example/Service.asmx/Mod_Psd");
		// The stored "params" value is placed in the u field exactly as read, with no further
		// encoding.
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "u="+rsaParams+"&i_psd="+rsaPass2+"&i_psd_old="+rsaPass1;
		// txt stays null if loginPost throws, so onPostExecute then receives null.
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,UpPasswordActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			@Override
			protected void onPostExecute(String result) {
				if (progress != null) {
					progress.dismiss();
				}
				Log.e("", "修改密码返回数据"+result);
				String msg = "";
				JSONObject jsonOb = null;
				try {
					// A null or non-array result makes JSONArray throw, and the catch leaves msg
					// empty and jsonOb null, so neither branch below runs and the user sees
					// nothing.
					jsonOb = (JSONObject) new JSONArray(result).get(0);
					 msg = jsonOb.getString("msg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.e("", "修改密码返回数据msg"+msg);
				// Success is recognised only by the exact value "Mod_Psd" in msg.
				if ("Mod_Psd".equals(msg)) {
					new AlertDialog(UpPasswordActivity.this).builder()
					.setTitle("修改成功,请重新登录")
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Constant.EDIT_RESULT_CODE is reported to whichever activity started
							// this one for a result; this activity is not finished here before
							// LoginActivity opens.
							setResult(Constant.EDIT_RESULT_CODE, intent);
							startActivity(new Intent(UpPasswordActivity.this,LoginActivity.class));
						}
					}).show();
				}else if (jsonOb != null) {
					// Reached only when the reply parsed but msg was not "Mod_Psd"; a missing
					// msg_word key is just printed.
					try {
						String word = jsonOb.getString("msg_word");
						Toast.makeText(UpPasswordActivity.this, word, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
}
