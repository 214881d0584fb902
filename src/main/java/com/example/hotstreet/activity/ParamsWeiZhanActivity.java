/*
 * Shows a member's profile page fetched from a server. onCreate reads a URL and request parameters
 * from the launching Intent, binds the views, sizes eight photo slots to slightly under a quarter
 * of the screen width and the main picture to a full-width square, then calls doPost. doPost shows
 * a progress dialog and posts in an AsyncTask. Its onPostExecute parses the reply, fills the text
 * fields, lights VIP icons, loads photos into the slots, hides unused slots and dismisses the
 * dialog. The progress field is shared by doPost, onPostExecute and onDestroy, which dismisses it
 * again and clears the image cache.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsWeiZhanActivity extends Activity {
	private List<String> strs = new ArrayList<String>();
	private TextView mNameTextView;
	private TextView mTimeTextView;
	private TextView mTelTextView;
	private TextView mIndustryTextView;
	private TextView mCityTextView;
	private TextView mWeixinTextView;
	private TextView mQQTextView;
	private TextView mJianjieTextView;
	private TextView comTextView;
	private ImageView mImageView;
	private ImageView mSexImageView;
	private ImageView mShowView1; // 发布人员微站照片显示框1,2,3,4
	private ImageView mShowView2;
	private ImageView mShowView3;
	private ImageView mShowView4;
	private ImageView mShowView5;
	private ImageView mShowView6;
	private ImageView mShowView7;
	private ImageView mShowView8;
	private ImageView mVip1View;
	private ImageView mVip2View;
	private ImageView mVip3View;
	private ImageView mVip4View;
	private ImageView mVip5View;
	private HorizontalScrollView mScrollView;
	/**
	 * The eight photo slots in display order; slot i shows strarray[i].
	 */
	private List<ImageView> imageViews;
	/**
	 * The five VIP icons in order; a VIP level of n fills the first n of them.
	 */
	private List<ImageView> vipList;
	private String photopath = "";
	private ImageLoader universalimageloader;
	private String urlStr = "";
	private String params = "";
	private ProgressDialog progress;
	/**
	 * URL of the main picture, built from the first entry that getPicArrays returns.
	 */
	private String path;
	/**
	 * Photo URLs from i_photo_list; it is assigned only when that list is non-empty, otherwise it
	 * stays null.
	 */
	private String[] strarray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhan);
		Intent intent = getIntent();

		urlStr = intent.getStringExtra("urlstr");
		params = intent.getStringExtra("params");
		imageViews = new ArrayList<ImageView>();
		vipList = new ArrayList<ImageView>();
		universalimageloader = ImageloaderTool.initImageLoader(this);
		mJianjieTextView = (TextView) findViewById(R.id.weizhan_jianjie_text);
		comTextView = (TextView) findViewById(R.id.weizhan_com_text);
		mNameTextView = (TextView) findViewById(R.id.weizhan_name_text);
		mTimeTextView = (TextView) findViewById(R.id.weizhan_time_text);
		mTelTextView = (TextView) findViewById(R.id.weizhan_tel_text);
		mIndustryTextView = (TextView) findViewById(R.id.weizhan_hangye_text);
		mCityTextView = (TextView) findViewById(R.id.weizhan_city_text);
		mWeixinTextView = (TextView) findViewById(R.id.weizhan_weixin_text);
		mQQTextView = (TextView) findViewById(R.id.weizhan_qq_text);
		mImageView = (ImageView) findViewById(R.id.weizhan_pix);
		mSexImageView = (ImageView) findViewById(R.id.weizhan_sex_image);
		mShowView1 = (ImageView) findViewById(R.id.weizhan_show_1_imageview);
		mShowView2 = (ImageView) findViewById(R.id.weizhan_show_2_imageview);
		mShowView3 = (ImageView) findViewById(R.id.weizhan_show_3_imageview);
		mShowView4 = (ImageView) findViewById(R.id.weizhan_show_4_imageview);
		// 微站照片显示框
		mShowView5 = (ImageView) findViewById(R.id.weizhan_show_5_imageview);
		mShowView6 = (ImageView) findViewById(R.id.weizhan_show_6_imageview);
		mShowView7 = (ImageView) findViewById(R.id.weizhan_show_7_imageview);
		mShowView8 = (ImageView) findViewById(R.id.weizhan_show_8_imageview);
		imageViews.add(mShowView1);
		imageViews.add(mShowView2);
		imageViews.add(mShowView3);
		imageViews.add(mShowView4);
		// 微站照片显示框
		imageViews.add(mShowView5);
		imageViews.add(mShowView6);
		imageViews.add(mShowView7);
		imageViews.add(mShowView8);
		// 设置显示框宽高
		WindowManager wm = this.getWindowManager();
		// For example, a 1080 px wide display gives 1080 / 4 - 3 = 267 px per slot.
		int mWidth = wm.getDefaultDisplay().getWidth() / 4 - 3;
		int w = wm.getDefaultDisplay().getWidth();
		for (ImageView temp : imageViews) {
			// The cast assumes each slot's parent is a LinearLayout; any other parent throws
			// ClassCastException here.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) temp
					.getLayoutParams();
			linearParams.height = mWidth;
			linearParams.width = mWidth;
			temp.setLayoutParams(linearParams);
		}
		// The main picture becomes a square as wide as the screen, for example 1080 by 1080.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams();
		lp.width = w;
		lp.height = w;
		mImageView.setLayoutParams(lp);
		mVip1View = (ImageView) findViewById(R.id.weizhan_vip1_image);
		mVip2View = (ImageView) findViewById(R.id.weizhan_vip2_image);
		mVip3View = (ImageView) findViewById(R.id.weizhan_vip3_image);
		mVip4View = (ImageView) findViewById(R.id.weizhan_vip4_image);
		mVip5View = (ImageView) findViewById(R.id.weizhan_vip5_image);
		vipList.add(mVip1View);
		vipList.add(mVip2View);
		vipList.add(mVip3View);
		vipList.add(mVip4View);
		vipList.add(mVip5View);

		mScrollView = (HorizontalScrollView) findViewById(R.id.weizhan_images_scrollview);
		// Any exception thrown before the task starts, such as a malformed urlstr extra from new
		// URL, is only printed, and the views keep their layout defaults.
		try {
			doPost(urlStr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.weizhan_back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ParamsWeiZhanActivity.this.finish();
					}
				});
	}

	/**
	 * Shows the dialog, then posts params to urlStr off the main thread; onPostExecute runs on the
	 * main thread, so it may touch the views.
	 */
	private void doPost(String urlStr, final String params) throws Exception {

		// Kept in a field so that onPostExecute and onDestroy can both dismiss the same dialog.
		progress = AppUtil.showProgress(ParamsWeiZhanActivity.this, "正在加载数据...");
		final URL url = new URL(urlStr);
		SharedPrefrencesTool.getString(this, "params");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... voids) {

				// If loginPost throws, txt stays null and onPostExecute receives null; parsing it
				// then fails and is caught below.
				try {
					txt = HttpTool.loginPost(url, params,
							ParamsWeiZhanActivity.this);

				} catch (Exception e) {

					e.printStackTrace();
				}
				return txt;
			}

			// 获取个人信息
			@Override
			protected void onPostExecute(String result) {
				Log.e("", "成员微站返回数据" + result);
				String i_sex = "";
				String i_vip = "";
				try {
					// Only the first object of the returned array is read.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					// Each getString throws JSONException when its key is missing, which skips
					// every field after it, because all of them share one try block.
					jsonOb.getString("msg");
					i_vip = jsonOb.getString("i_vip");
					String i_otime = jsonOb.getString("i_otime");
					mTimeTextView.setText(i_otime);
					String i_name = jsonOb.getString("i_name");
					mNameTextView.setText(i_name);
					// prePath stays empty when getPicArrays returns null, so path then becomes the
					// empty string.
					String[] pics = HttpTool.getPicArrays(jsonOb, "i_face",
							"i_p");
					String prePath = "";
					if (pics != null)
						prePath = pics[0];
					// Removes every occurrence of "1_", for example "img/1_abc.jpg" becomes
					// "img/abc.jpg".
					path = prePath.replaceAll("1_", "");
					String i_tel = jsonOb.getString("i_tel");// 电话
					mTelTextView.setText(i_tel);
					jsonOb.getString("i_sort");
					String i_industry = jsonOb.getString("i_industry_name");
					mIndustryTextView.setText(i_industry);
					i_sex = jsonOb.getString("i_sex");
					String i_com = jsonOb.getString("i_company");
					comTextView.setText(i_com);
					String i_qq = jsonOb.getString("i_qq");
					mQQTextView.setText(i_qq);
					String i_weixin = jsonOb.getString("i_weixin");
					mWeixinTextView.setText(i_weixin);
					String i_city = jsonOb.getString("i_city");
					mCityTextView.setText(i_city);
					String i_intr = jsonOb.getString("i_intr");
					mJianjieTextView.setText(i_intr);
					JSONArray array = jsonOb.getJSONArray("i_photo_list");
					if (array != null && array.length() != 0) {
						strarray = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							String i_photo_picUrl = jsonObject.getString("i_p");
							strarray[i] = i_photo_picUrl;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// i_vip stays "" if parsing failed before it was read, which falls to default; for
				// "3" the first three icons get vip1 and the other two keep their layout image.
				switch (i_vip) {

				case "1":
					for (int i = 0; i < 1; i++) {
						vipList.get(i).setImageResource(R.drawable.vip1);
					}
					break;
				case "2":

					for (int i = 0; i < 2; i++) {
						vipList.get(i).setImageResource(R.drawable.vip1);
					}
					break;
				case "3":
					for (int i = 0; i < 3; i++) {
						vipList.get(i).setImageResource(R.drawable.vip1);
					}
					break;
				case "4":
					for (int i = 0; i < 4; i++) {
						vipList.get(i).setImageResource(R.drawable.vip1);
					}
					break;
				case "5":
					for (int i = 0; i < 5; i++) {
						vipList.get(i).setImageResource(R.drawable.vip1);
					}
					break;
				default:
					break;
				}
				if (strarray != null && strarray.length == 0) {
					mScrollView.setVisibility(View.GONE);
				}
				// Only these two exact values change the icon; any other value leaves the layout's
				// default.
				if ("男".equals(i_sex)) {
					mSexImageView.setImageResource(R.drawable.man);
				}
				if ("女".equals(i_sex)) {
					mSexImageView.setImageResource(R.drawable.woman);
				}

				// Both bounds are needed: with ten URLs only slots 0 to 7 are filled, and with
				// three URLs only slots 0 to 2.
				for (int i = 0; strarray != null && i < strarray.length && i < imageViews.size(); i++) {
					// Each URL gets the same "1_" removal as the main picture; the placeholder
					// drawable covers loading, empty URL and failure.
					universalimageloader.displayImage(
							strarray[i].replaceAll("1_", ""),
							imageViews.get(i),
							ImageloaderTool.getFadeOptions(
									R.drawable.touxiangmoren,
									R.drawable.touxiangmoren,
									R.drawable.touxiangmoren));
				}
				// 照片没有的 显示框隐藏
				int strarrayLength = 0;
				if (strarray != null)
					strarrayLength = strarray.length;
				// Hides the slots past the last photo: three photos hide slots 3 to 7, and a null
				// strarray hides all eight.
				for (int i = strarrayLength; i < imageViews.size(); i++) {
					imageViews.get(i).setVisibility(View.GONE);
				}
				Log.e("", "路径" + path);
				// The main picture uses a different placeholder while loading than on failure.
				universalimageloader.displayImage(path, mImageView,
						ImageloaderTool.getFadeOptions(R.drawable.jiazai2,
								R.drawable.jiazai2, R.drawable.weizhan_01));
				// Runs last, after every view update, including when parsing failed.
				progress.dismiss();
			}

		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog in case the activity closes while the request is still running.
		progress.dismiss();
		// Clears the image loader's cache kept by ImageloaderTool once the page closes.
		ImageloaderTool.clearCache();
	}

}
