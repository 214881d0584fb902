/*
 * Edits one profile field. The intent supplies a title that selects the server field name, plus
 * the current content used to prefill the box. When the button is pressed, doPost URL-encodes the
 * field name and the new value and posts them with the stored "params" value in a background task.
 * A "Mod_UserInfo" reply shows a confirmation dialog whose button returns EDIT_RESULT_CODE and
 * closes the screen; any other reply shows a failure toast.
 */
package com.example.hotstreet.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.HttpTool;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**修改我的信息界面*/
public class EditActivity extends BaseActivity {
	private TextView mTitleTextView;
	private EditText mEditText;
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		mTitleTextView = (TextView) findViewById(R.id.edit_title_text);
		mEditText = (EditText) findViewById(R.id.edit_edittext);
		mButton = (Button) findViewById(R.id.edit_button);
		Intent intent = getIntent();
		// Kept final so the button's click listener can compare it.
		final String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		mEditText.setText(content);
		mTitleTextView.setText(title);
		findViewById(R.id.edit_back_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditActivity.this.finish();
					}
				});
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Each known title maps to one server field; "公司简介" and "个人简介" both send
					// i_intr, and a title that matches none of these sends nothing.
					if ("编辑姓名".equals(title)) {
						doPost("i_name", mEditText.getText().toString());
					} else if ("编辑企业名称".equals(title)) {
						// This title sends two separate requests with the same text, i_name then
						// i_company; each runs its own task and shows its own dialog or toast.
						doPost("i_name", mEditText.getText().toString());
						doPost("i_company", mEditText.getText().toString());
					} else if ("编辑公司".equals(title)) {
						doPost("i_company", mEditText.getText().toString());
					} else if ("公司简介".equals(title)) {
						Log.e("", "输入内容"+mEditText.getText().toString());
						doPost("i_intr", mEditText.getText().toString());
					} else if ("个人简介".equals(title)) {
						doPost("i_intr", mEditText.getText().toString());
					} else if ("编辑QQ".equals(title)) {
						doPost("i_qq", mEditText.getText().toString());
					} else if ("编辑微信".equals(title)) {
						doPost("i_weixin", mEditText.getText().toString());
					} else if ("编辑邮箱".equals(title)) {
						doPost("i_email", mEditText.getText().toString());
					} else if ("编辑地址".equals(title)) {
						doPost("i_address", mEditText.getText().toString());
					} else if ("编辑职业".equals(title)) {
						doPost("i_sort", mEditText.getText().toString());
					} else if ("编辑企业网址".equals(title)) {
						doPost("i_web", mEditText.getText().toString());
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 用户信息_修改用户信息
	 * 
	 * @param item
	 *            修改字段名称
	 * @param txt
	 *            内容
	 * @throws Exception
	 */
	private void doPost(String item, String txt) throws Exception {
		final URL url = new URL("http://service.app.example/Service.asmx/Mod_UserInfo");
		String u = SharedPrefrencesTool.getString(this, "params");
		// Field name and value are URL-encoded as UTF-8 so characters such as & or = in the text
		// cannot split the form; u is inserted without encoding.
		final String params = "u=" + u + "&i_item=" + URLEncoder.encode(item, "UTF-8")
				+ "&i_value=" + URLEncoder.encode(txt, "UTF-8");
		Log.e("", "请求参数" + "i_item=" + item + "&i_value=" + txt);
		new AsyncTask<Void, Void, String>() {
			// doInBackground stores the response in this field, not in the method's txt parameter.
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, EditActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				String msg = "";
				try {
					// A null or non-JSON response throws here, leaving msg empty so the failure
					// toast is shown.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonMessage = (JSONObject) jsonArray.get(0);
					msg = jsonMessage.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("Mod_UserInfo".equals(msg)) {
					new AlertDialog(EditActivity.this).builder()
							.setTitle("修改成功")
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// The intent carries no data; only the result code tells the
									// caller the field was changed.
									EditActivity.this.setResult(Constant.EDIT_RESULT_CODE, intent);
									EditActivity.this.finish();
								}
							}).show();
				} else {
					Toast.makeText(EditActivity.this, "编辑失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		}.execute();

	}
}
