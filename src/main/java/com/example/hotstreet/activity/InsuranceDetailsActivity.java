/*
 * Shows one insurance product fetched by the "id" extra: six header fields plus three long texts
 * switched by three tabs. The tabs work before the data arrives. showTab colors the chosen tab
 * blue and the others gray, and it shows mMessages at that index, which starts as empty strings.
 * When the reply comes back, getData fills the header views and mMessages, then calls showTab with
 * the remembered tab. The tab picked during loading therefore shows the loaded text.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.HttpTool;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保险详情页面
 */
public class InsuranceDetailsActivity extends Activity {
	private TextView mNameTextView, mCompanyTextView, mTypeTextView, mAgeTextView, mDeadlineTextView, mCrowdTextView,
			mMessageTextView;
	/**
	 * Index 0 to 2 of mTabs lines up with mMessages, so a tab's position is also the index of its
	 * text.
	 */
	private TextView[] mTabs = new TextView[3];
	/**
	 * 产品特色、保障范围、投保须知
	 */
	private String[] mMessages = { "", "", "" };
	/**
	 * Remembers the selected tab so the reply can redraw it; it starts at 0 to match showTab(0) in
	 * onCreate.
	 */
	private int mTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_details);
		mNameTextView = (TextView) findViewById(R.id.insuredatails_insurename_text);
		mCompanyTextView = (TextView) findViewById(R.id.insuredatails_company_text);
		mTypeTextView = (TextView) findViewById(R.id.insuredatails_typedef_text);
		mAgeTextView = (TextView) findViewById(R.id.insuredatails_age_text);
		mDeadlineTextView = (TextView) findViewById(R.id.insuredatails_deadline_text);
		mCrowdTextView = (TextView) findViewById(R.id.insuredatails_crowd_text);
		mMessageTextView = (TextView) findViewById(R.id.insuredatails_message_text);
		mTabs[0] = (TextView) findViewById(R.id.insurance_details_btn1);
		mTabs[1] = (TextView) findViewById(R.id.insurance_details_btn2);
		mTabs[2] = (TextView) findViewById(R.id.insurance_details_btn3);
		for (int i = 0; i < mTabs.length; i++) {
			// Copied into a final local because the listener needs a fixed value while the loop
			// variable i keeps changing.
			final int tab = i;
			mTabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
		findViewById(R.id.insuredatails_back_tet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			getData(getIntent().getStringExtra("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTab(int tab) {
		mTab = tab;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(getResources().getColor(i == tab ? R.color.blue : R.color.gray));
		}
		mMessageTextView.setText(mMessages[tab]);
	}

	private void getData(String id) throws Exception {
		final URL url = new URL(Constant.URL_Show_Nsurance);
		final String params = "id=" + id;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, InsuranceDetailsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Only the first object of the reply array is read. A missing key throws and
					// skips the assignments after it, so those views and texts keep their earlier
					// values.
					JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
					mNameTextView.setText(jsonObject.getString("i_name"));
					mCompanyTextView.setText(jsonObject.getString("i_company_name"));
					mTypeTextView.setText(jsonObject.getString("i_sort"));
					mAgeTextView.setText(jsonObject.getString("i_age"));
					mDeadlineTextView.setText(jsonObject.getString("i_year"));
					mCrowdTextView.setText(jsonObject.getString("i_person"));
					mMessages[0] = jsonObject.getString("i_characteristic");
					mMessages[1] = jsonObject.getString("i_range");
					mMessages[2] = jsonObject.getString("i_notice");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showTab(mTab);
			}
		}.execute();
	}
}
