/*
 * Shows one profile page. onCreate reads a URL and a request body from the launching Intent, binds
 * and sizes the views, then calls doPost. doPost posts the body on a background thread, and
 * onPostExecute fills the text fields, VIP icons, sex icon, photo thumbnails and large picture
 * from the first object of the returned JSON array. The progress dialog opened in doPost is
 * dismissed at the end of onPostExecute and again in onDestroy, which also clears the image loader
 * cache.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class WeiZhanActivity extends Activity {
	/**
	 * The eight thumbnail views in layout order; index i receives photo URL i from the response.
	 */
	private List<ImageView> imageViews;
	private TextView mJianjieTextView;
	private TextView mNameTextView;
	private TextView mTimeTextView;
	private TextView mTelTextView;
	private TextView mIndustryTextView;
	private TextView mCityTextView;
	private TextView mWeixinTextView;
	private TextView mQQTextView;
	private ImageView mImageView;
	private ImageView mSexImageView;
	private ImageView mShowView1;
	private ImageView mShowView2;
	private ImageView mShowView3;
	private ImageView mShowView4;
	private ImageView mShowView5;
	private ImageView mShowView6;
	private ImageView mShowView7;
	private ImageView mShowView8;
	private TextView comTextView;
	/**
	 * Five VIP icons; a VIP level n from the response lights the first n of them.
	 */
	private List<ImageView> vipList;
	private ImageView mVip1View;
	private ImageView mVip2View;
	private ImageView mVip3View;
	private ImageView mVip4View;
	private ImageView mVip5View;
	private HorizontalScrollView mScrollView;
	/**
	 * Photo URLs from the response. It starts as an empty array, so if parsing fails before it is
	 * assigned, the photo strip and every thumbnail are hidden.
	 */
	private String[] strarray = new String[] {};
	private List<String> strs = new ArrayList<String>();
	private ProgressDialog progress;
	private ImageLoader universalimageloader;
	private String photopath = "";
	private String urlStr = "";
	private String params = "";
	/**
	 * URL of the large picture, set in onPostExecute from the first i_face entry.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhan);

		// 获取跳转参数
		Intent intent = getIntent();
		// A missing extra gives null. A null or malformed urlstr makes new URL in doPost throw,
		// and the catch below only logs it.
		urlStr = intent.getStringExtra("urlstr");
		params = intent.getStringExtra("params");
		imageViews = new ArrayList<ImageView>();
		vipList = new ArrayList<ImageView>();
		// 初始化图片加载器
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
		mShowView5 = (ImageView) findViewById(R.id.weizhan_show_5_imageview);
		mShowView6 = (ImageView) findViewById(R.id.weizhan_show_6_imageview);
		mShowView7 = (ImageView) findViewById(R.id.weizhan_show_7_imageview);
		mShowView8 = (ImageView) findViewById(R.id.weizhan_show_8_imageview);
		imageViews.add(mShowView1);
		imageViews.add(mShowView2);
		imageViews.add(mShowView3);
		imageViews.add(mShowView4);
		imageViews.add(mShowView5);
		imageViews.add(mShowView6);
		imageViews.add(mShowView7);
		imageViews.add(mShowView8);
		//获取屏幕的宽  
		 WindowManager wm = this.getWindowManager();    
		 // The thumbnail side is a quarter of the screen width less 3 pixels; for example, a
		 // 1080-pixel-wide screen gives 270 - 3 = 267-pixel squares.
		 int mWidth = wm.getDefaultDisplay().getWidth()/4 -3;  
		 int w = wm.getDefaultDisplay().getWidth();  
		 for (ImageView value : imageViews) {
			 // The cast requires each thumbnail's parent to be a LinearLayout, and the large
			 // picture's parent below to be a RelativeLayout; any other parent makes the cast
			 // throw.
			 LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) value.getLayoutParams(); //取控件当前的布局参数  
		     linearParams.height = mWidth; 	
		     linearParams.width = mWidth;
		     value.setLayoutParams(linearParams);
		 }
		 // The large picture becomes a square exactly as wide as the screen.
		 RelativeLayout.LayoutParams lp=(android.widget.RelativeLayout.LayoutParams) mImageView.getLayoutParams();  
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

		try {
			// Runs only after every view is bound, because onPostExecute writes to those fields.
			doPost(urlStr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.weizhan_back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	private void doPost(String urlStr, String params) throws Exception {
		// Shown before the request starts and dismissed as the last step of onPostExecute.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final URL url = new URL(urlStr);
		SharedPrefrencesTool.getString(this, "params");
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// If the request fails, txt stays null and null reaches onPostExecute. There,
					// parsing it fails, the error is caught, and every field keeps its default.
					txt = HttpTool.loginPost(url, params, WeiZhanActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			protected void onPostExecute(String result) {
				String i_sex = "";
				String i_vip = "";
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Only the first object of the response array is read; any others are ignored.
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					jsonOb.getString("msg");
					i_vip = jsonOb.getString("i_vip");
					String i_otime = jsonOb.getString("i_otime");
					mTimeTextView.setText(i_otime);

					String i_name = jsonOb.getString("i_name");
					mNameTextView.setText(i_name);
					String i_face;
					// The same lookup runs up to three times. It takes the first entry, or "" when
					// the result is null or empty.
					if (HttpTool.getPicArrays(jsonOb, "i_face", "i_p") != null
							&& HttpTool.getPicArrays(jsonOb, "i_face", "i_p").length > 0) {
						i_face = HttpTool.getPicArrays(jsonOb, "i_face", "i_p")[0];
					} else {
						i_face = "";

					}
					 // Removes every occurrence of "1_"; for example, "img/1_a.jpg" becomes
					 // "img/a.jpg".
					 path = i_face.replaceAll("1_", "");
					String i_tel = jsonOb.getString("i_tel");
					mTelTextView.setText(i_tel);

					jsonOb.getString("i_sort");
					String i_industry = jsonOb.getString("i_industry_name");
					mIndustryTextView.setText(i_industry);

					i_sex = jsonOb.getString("i_sex");
					
					String i_company = jsonOb.getString("i_company");
					comTextView.setText(
							i_company);

					String i_qq = jsonOb.getString("i_qq");
					mQQTextView.setText(i_qq);

					String i_weixin = jsonOb.getString("i_weixin");
					mWeixinTextView.setText(i_weixin);

					String i_city = jsonOb.getString("i_city");
					mCityTextView.setText(i_city);

					String i_intr = jsonOb.getString("i_intr");
					mJianjieTextView.setText(i_intr);

					// Assigned last, so an exception on any earlier key leaves strarray at its
					// previous value.
					strarray = HttpTool.getPicArrays(jsonOb, "i_photo_list",
							"i_p");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// i_vip is still "" if parsing failed before it was read, and then no case
				// matches. For example, "3" sets the vip1 drawable on icons 0, 1 and 2. Values
				// outside "1" to "5" leave every icon as laid out.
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

				}
				// With no photo URLs, the whole horizontal strip is hidden.
				if (strarray == null
						|| (strarray != null && strarray.length == 0)) {
					mScrollView.setVisibility(View.GONE);
				}

				// Only the exact value "男" changes the icon; any other value keeps the layout's
				// image.
				if ("男".equals(i_sex)) {
					mSexImageView.setImageResource(R.drawable.ic_launcher);
				}
				if (strarray != null) {
					// Each photo URL goes to the thumbnail at the same index. There are eight
					// thumbnail views, so photos past the eighth are not shown.
					for (int i = 0; i < strarray.length && i < imageViews.size(); i++) {
						universalimageloader.displayImage(strarray[i],
								(imageViews.get(i)), ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
					}
					// Hides the views that got no photo. For example, 3 URLs fill views 0 to 2 and
					// hide views 3 to 7, while 8 or more URLs hide nothing.
					for (int i = strarray.length; i < imageViews.size(); i++) {
						imageViews.get(i).setVisibility(View.GONE);
					}
					// The large picture loads only when the photo list is non-null. path is ""
					// when the response had no i_face entry, and then the loader shows its
					// fallback image.
					universalimageloader.displayImage(path, mImageView, ImageloaderTool.getFadeOptions(R.drawable.weizhan_01, R.drawable.weizhan_01, R.drawable.weizhan_01));
				}
				// Reached on every path through onPostExecute, because the parsing exceptions are
				// caught above.
				progress.dismiss();
			};
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity closes before onPostExecute runs, then clears the
		// image loader cache.
		progress.dismiss();
		ImageloaderTool.clearCache();
	}
	
}
