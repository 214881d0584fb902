/*
 * Posts a request for page 0 of a question's reply list when created, with no question id and 20
 * rows per page, to the same endpoint the comment thread uses. The response is only written to the
 * log from the background thread; nothing is parsed or shown.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.HttpTool;

import java.net.URL;

/**
 * 关注与回复
 * 
 */
public class ConcernResponsesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_guang);
		try {
			getData(0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注与回复_提问列表
	 * 
	 * @param page
	 *            请求页数
	 * @param id
	 *            关注问题id
	 * @throws Exception
	 */
	private void getData(int page, String id) throws Exception {
		final URL url = new URL(
				"http://service.app.example/Service.asmx/List_Partner_Ask_Return");
		// The stored "params" value is read on the main thread before the task starts and sent as
		// u.
		String u = SharedPrefrencesTool.getString(this, "params");
		final String params = "I_p_1=" + page + "&I_p_2=20&id=" + id + "&u="
				+ u;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,
							ConcernResponsesActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Logs even when the request failed, in which case txt is still null.
				Log.e("", "问题详情" + txt);
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
			}

		}.execute();
	}

}
