/*
 * Shared base for the form screens. It turns a password into the encrypted form the server
 * receives, and it sends a POST on a background task while a progress dialog shows. Subclasses
 * call rsaPassword while building the parameter string, then doPost. doPost uses the first JSON
 * object of the reply to choose between a success toast and the server's own message.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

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
 * 页面基类
 */
public class BaseActivity extends Activity {

	/*
	 * @FunctionDescription 密码加密：md5后用公钥加密，再URL编码
	 */
	protected static String rsaPassword(String password) throws Exception {
		// The password is hashed with md5 and encrypted with the public key loaded from
		// Constant.PUBLIC_KEY. The result is URL-encoded so it can sit in the form body.
		return URLEncoder.encode(RsaHelper.encryptDataFromStr(EncryptionTool.md5(password),
				HttpTool.loadPublicKey(Constant.PUBLIC_KEY)), "UTF-8");
	}

	/*
	 * @FunctionDescription 发送请求：msg为okMsg时提示okText(finishOnOk时返回)，否则提示服务器的msg_word
	 */
	protected void doPost(final String path, final String params, final String okMsg, final String okText,
			final boolean finishOnOk) {
		final ProgressDialog progress = AppUtil.showProgress(this, "正在加载数据...");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(new URL(path), params, BaseActivity.this);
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
					// A null result from a failed request, or a reply that does not parse, throws
					// here. msg then stays empty and word keeps the default failure text, so the
					// error toast is shown.
					JSONObject jsonOb = new JSONArray(result).getJSONObject(0);
					msg = jsonOb.getString("msg");
					word = jsonOb.getString("msg_word");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (okMsg.equals(msg)) {
					Toast.makeText(BaseActivity.this, okText, Toast.LENGTH_SHORT).show();
					if (finishOnOk) {
						finish();
					}
				} else {
					Toast.makeText(BaseActivity.this, word, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
