/*
 * Shows a profile page for a User passed in the launching Intent: contact text, a photo carousel
 * with dot indicators, three tab panels switched by header texts, and up to eight partner avatar
 * slots. onCreate reads the user and its photo array first, because initView, the dot setup and
 * the carousel adapter all read imgList. initView wires the views and ends in initCompanyInfo,
 * which fills the avatar slot lists. doPost then fetches partners in an AsyncTask. Its
 * onPostExecute runs on the UI thread and fills those slots, sharing mPartners, the slot lists and
 * the progress dialog with the setup code.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.MyGallery;
import com.example.hotstreet.utils.SetSize;
import com.example.hotstreet.utils.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComHomePagerActiviy extends Activity {
	private ImageLoader universalimageloader;
	/**
	 * Tab panels in the same index order as mTextList (0 product, 1 interaction, 2 data);
	 * mSwitchLayout and the click handler depend on the two lists matching.
	 */
	private List<LinearLayout> layouts;
	private LinearLayout ll_focus_indicator_container = null;
	private MyGallery gallery = null;
	/**
	 * Rebuilt on every response; entry i is shown in slot i of mCommissionerTextList and
	 * mCommissionerImageList.
	 */
	private List<User> mPartners = new ArrayList<User>();
	private ProgressDialog progress;
	private List<TextView> mCommissionerTextList = new ArrayList<TextView>();
	private List<ImageView> mCommissionerImageList = new ArrayList<ImageView>();
	/**
	 * Id of the dot now highlighted; 0 matches the first dot, since InitFocusIndicatorContainer
	 * gives dots ids 0..n-1.
	 */
	private int preSelImgIndex = 0;
	private TextView mTitleTextView;
	private List<TextView> mTextList;
	/**
	 * Photo URLs of the user; its length sets both the number of dots and the modulus that maps
	 * carousel positions to photos.
	 */
	private String[] imgList;
	private User user = new User();
	private RelativeLayout mPhotoListLayout;
	private ImageView mCommissionerImage1;
	private ImageView mCommissionerImage2;
	private ImageView mCommissionerImage3;
	private ImageView mCommissionerImage4;
	private ImageView mCommissionerImage5;
	private ImageView mCommissionerImage6;
	private ImageView mCommissionerImage7;
	private ImageView mCommissionerImage8;
	private TextView mCommissionerText1;
	private TextView mCommissionerText2;
	private TextView mCommissionerText3;
	private TextView mCommissionerText4;
	private TextView mCommissionerText5;
	private TextView mCommissionerText6;
	private TextView mCommissionerText7;
	private TextView mCommissionerText8;
	private LinearLayout mLayout1;
	private LinearLayout mLayout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_homepage);
		Intent intent = getIntent();
		// The extras must hold the User under the key "user"; imgList has to be set before
		// initView runs.
		user = (User) intent.getExtras().getSerializable("user");
		imgList = user.getPhotolist();// 产品图片集合

		initView();

		// Network failures are caught inside the task, so this catch only sees errors raised while
		// building the request.
		try {
			doPost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		// One loader instance serves both the carousel adapter and the avatar slots filled in
		// doPost.
		universalimageloader = ImageloaderTool.initImageLoader(this);
		layouts = new ArrayList<LinearLayout>();
		layouts.add((LinearLayout) findViewById(R.id.comhome_product_layout));
		layouts.add((LinearLayout) findViewById(R.id.comhome_interaction_layout));
		layouts.add((LinearLayout) findViewById(R.id.comhome_data_layout));

		findViewById(R.id.comhome_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.comhome_web_text).setOnClickListener(mClickListener);
		mTextList = new ArrayList<TextView>();
		mTextList.add((TextView) findViewById(R.id.comhome_product_text));
		mTextList.add((TextView) findViewById(R.id.comhome_interaction_text));
		mTextList.add((TextView) findViewById(R.id.comhome_data_text));
		// Marks the first tab as the starting selection; later clicks gray all titles and then
		// recolor the chosen one.
		mTextList.get(0).setTextColor(getResources().getColor(R.color.dark_blue));
		mTextList.get(0).setOnClickListener(mClickListener);
		mTextList.get(1).setOnClickListener(mClickListener);
		mTextList.get(2).setOnClickListener(mClickListener);
		mTitleTextView = (TextView) findViewById(R.id.comhome_comname_text);
		mPhotoListLayout = (RelativeLayout) findViewById(R.id.comhome_photolist_layout);
		mLayout1 = (LinearLayout) findViewById(R.id.comhome_commissioner_layout1);
		mLayout2 = (LinearLayout) findViewById(R.id.comhome_commissioner_layout2);

		WindowManager wm = this.getWindowManager();

		// Both avatar rows span the screen width and are a quarter of it tall, e.g. 1080 px wide
		// gives rows of 1080×270.
		int mWidth = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mLayout1.getLayoutParams(); // 取控件mLayout1当前的布局参数
		linearParams.height = mWidth/4;// 控件的高设成屏幕宽度的四分之一
		linearParams.width = mWidth;// 控件的宽设成屏幕宽度

		mLayout1.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件mLayout1

		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams)mLayout2.getLayoutParams(); // 取控件mLayout2当前的布局参数
		linearParams2.height = mWidth/4;// 控件的高设成屏幕宽度的四分之一
		linearParams2.width = mWidth;// 控件的宽设成屏幕宽度

		mLayout2.setLayoutParams(linearParams2); // 使设置好的布局参数应用到控件mLayout2

		// Keeps the photo area at 2:1, e.g. a 720 px wide screen gives a 360 px tall area.
		int width = SetSize.getScreenWidth(getWindowManager()); //拿到手机屏幕的宽度
		int height = width/2;	//填充布局的高度
		SetSize.setViewHeighe(mPhotoListLayout, height, width);
		// 图片浏览

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		// Must run after the container lookup and before the carousel can fire a selection,
		// because the selection listener finds dots by id inside this container.
		InitFocusIndicatorContainer();

		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> argo, View view, int selIndex, long id) {
				ImageView indicatorImageView;
				// Maps the virtual position to a photo index, e.g. 3 photos and selIndex 7 give 7
				// % 3 = 1. The old dot goes back to ic_focus, and dot 1 gets ic_focus_select.
				int i = selIndex % imgList.length;
				indicatorImageView = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
				indicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
				indicatorImageView = (ImageView) ll_focus_indicator_container.findViewById(i);
				indicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
				preSelImgIndex = i;
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Called last, so the slot lists are filled before doPost's callback indexes into them.
		initCompanyInfo();
	}

	public void initCompanyInfo() {
		TextView mIntroText = (TextView) findViewById(R.id.comhome_intro_text);
		mIntroText.setText(user.getIntr());
		TextView mAddressText = (TextView) findViewById(R.id.comhome_address_text);
		mAddressText.setText(user.getAddress());
		TextView mEmailText = (TextView) findViewById(R.id.comhome_email_text);
		mEmailText.setText(user.getEmail());
		TextView mTelText = (TextView) findViewById(R.id.comhome_tel_text);
		mTelText.setText(user.getTel());
		TextView mQQText = (TextView) findViewById(R.id.comhome_qq_text);
		mQQText.setText(user.getQq());
		TextView mWeixinText = (TextView) findViewById(R.id.comhome_weixin_text);
		mWeixinText.setText(user.getWeixin());

		mCommissionerImage1 = (ImageView) findViewById(R.id.comhome_commissioner_image1);
		mCommissionerImage2 = (ImageView) findViewById(R.id.comhome_commissioner_image2);
		mCommissionerImage3 = (ImageView) findViewById(R.id.comhome_commissioner_image3);
		mCommissionerImage4 = (ImageView) findViewById(R.id.comhome_commissioner_image4);
		mCommissionerImage5 = (ImageView) findViewById(R.id.comhome_commissioner_image5);
		mCommissionerImage6 = (ImageView) findViewById(R.id.comhome_commissioner_image6);
		mCommissionerImage7 = (ImageView) findViewById(R.id.comhome_commissioner_image7);
		mCommissionerImage8 = (ImageView) findViewById(R.id.comhome_commissioner_image8);

		// The order added here fixes which slot receives which partner index.
		mCommissionerImageList.add(mCommissionerImage1);
		mCommissionerImageList.add(mCommissionerImage2);
		mCommissionerImageList.add(mCommissionerImage3);
		mCommissionerImageList.add(mCommissionerImage4);
		mCommissionerImageList.add(mCommissionerImage5);
		mCommissionerImageList.add(mCommissionerImage6);
		mCommissionerImageList.add(mCommissionerImage7);
		mCommissionerImageList.add(mCommissionerImage8);

		mCommissionerText1 = (TextView) findViewById(R.id.comhome_commissioner_text1);
		mCommissionerText2 = (TextView) findViewById(R.id.comhome_commissioner_text2);
		mCommissionerText3 = (TextView) findViewById(R.id.comhome_commissioner_text3);
		mCommissionerText4 = (TextView) findViewById(R.id.comhome_commissioner_text4);
		mCommissionerText5 = (TextView) findViewById(R.id.comhome_commissioner_text5);
		mCommissionerText6 = (TextView) findViewById(R.id.comhome_commissioner_text6);
		mCommissionerText7 = (TextView) findViewById(R.id.comhome_commissioner_text7);
		mCommissionerText8 = (TextView) findViewById(R.id.comhome_commissioner_text8);

		mCommissionerTextList.add(mCommissionerText1);
		mCommissionerTextList.add(mCommissionerText2);
		mCommissionerTextList.add(mCommissionerText3);
		mCommissionerTextList.add(mCommissionerText4);
		mCommissionerTextList.add(mCommissionerText5);
		mCommissionerTextList.add(mCommissionerText6);
		mCommissionerTextList.add(mCommissionerText7);
		mCommissionerTextList.add(mCommissionerText8);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab cases hide every panel and show the chosen one. setTextColor comes before the
			// dark_blue call because it grays every title, the chosen one included.
			switch (v.getId()) {
			case R.id.comhome_product_text:
				mSwitchLayout(0);
				setTextColor();
				mTextList.get(0).setTextColor(getResources().getColor(R.color.dark_blue));
				break;
			case R.id.comhome_interaction_text:
				mSwitchLayout(1);
				setTextColor();
				mTextList.get(1).setTextColor(getResources().getColor(R.color.dark_blue));
				break;
			case R.id.comhome_data_text:
				mSwitchLayout(2);
				setTextColor();
				mTextList.get(2).setTextColor(getResources().getColor(R.color.dark_blue));
				break;
			// The back image closes the page; any other registered view falls to default and does
			// nothing.
			case R.id.comhome_back_image:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void doPost() throws Exception {

		// The dialog is shown before the task starts; every path through onPostExecute dismisses
		// it.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final URL url = new URL("http://service.partner-site.example/Service.asmx/List_Partner_Me");
		final String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "I_p_1=" + "1" + "&" + "I_p_2=" + "8" + "&"
				+ "u=" + rsaParams;

		new AsyncTask<Void, Void, String>() {

			// Stays null if loginPost throws, so the task returns null and onPostExecute takes the
			// early-return path.
			String txt;

			@Override
			protected String doInBackground(Void... voids) {
				// 发生http请求
				try {
					txt = HttpTool.loginPost(url, params, ComHomePagerActiviy.this);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				// 请求失败时没有返回数据
				if (result == null) {
					// Dismissed here as well, or the dialog would stay on screen after a failed
					// request.
					progress.dismiss();
					return;
				}

				try {
					// Cleared so the slots show only this response's partners.
					mPartners.clear();
					Log.e("", result);
					JSONObject object;
					// The response is read as a JSON array whose first element carries I_List. A
					// JSONException anywhere stops parsing but keeps partners added so far, and
					// the code still goes on to fill slots and dismiss.
					object =  (JSONObject) new JSONArray(result).get(0);
					JSONArray partnerArray;
					partnerArray = object.getJSONArray("I_List");
					// The value is not kept, but a missing key still throws JSONException, so no
					// partners are parsed.
					object.getString("I_p_3");
					if(partnerArray != null){
						int objSize;
						objSize = partnerArray.length();
						for (int i = 0; i < objSize; i++) {
							JSONObject partner = (JSONObject) partnerArray.get(i);
							User user;
							user = new User();
							user.setId(partner.getString("id"));
							user.setName(partner.getString("i_name"));
							String[] faces = HttpTool.getPicArrays(partner, "i_face", "i_p");
							// Uses the first picture, or an empty string when there is none, so
							// the loader falls back to the default avatar.
							user.setFace(faces != null && faces.length > 0 ? faces[0] : "");
							mPartners.add(user);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Partner i goes into slot i. touxiangmoren is shown while loading, on failure and
				// for an empty URI.
				for (int i = 0; i < mPartners.size(); i++) {
					mCommissionerTextList.get(i).setText(mPartners.get(i).getName());
					universalimageloader.displayImage(
							mPartners.get(i).getFace(),
							mCommissionerImageList.get(i),
							ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
				}
				progress.dismiss();
			}
		}.execute();
	}

	/**
	 * Multiplies by screen density and adds 0.5 so that truncating to int rounds, e.g. 24 dp at
	 * density 2.0 gives 48.5, which becomes 48 px.
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	/**
	 * Divides by density and adds 0.5 for the same rounding, e.g. 48 px at density 2.0 gives 24.5,
	 * which truncates to 24 dp.
	 */
	public static float px2dip(Context context, float pxValue) {

		float scale = context.getResources().getDisplayMetrics().density;
		Log.i("msg", "scale:" + scale);
		return pxValue / scale + 0.5f;

	}

	/**
	 * Adds one dot per photo, each 24×24 raw pixels with its index as view id. An empty photo list
	 * adds no dots.
	 */
	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < imgList.length; i++) {
			ImageView indicatorImageView = new ImageView(this);
			indicatorImageView.setId(i);
			indicatorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			indicatorImageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			indicatorImageView.setPadding(5, 5, 5, 5);
			indicatorImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(indicatorImageView);
		}
	}

	/**
	 * Feeds the carousel a virtually endless list: every position is mapped onto imgList by
	 * modulo, so scrolling in either direction keeps cycling the photos.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context _context;

		public ImageAdapter(Context c) {
			_context = c;
		}

		public int getCount() {
			// A huge count lets the carousel scroll with no visible end. An empty list gives 0 so
			// the modulo below never divides by zero.
			return imgList.length == 0 ? 0 : Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled image views through the ViewHolder tag and only rebinds the image and
		 * click listener on each call.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
			if (convertView == null) {
                holder = new ViewHolder();
				ImageView i = new ImageView(_context);
				i.setAdjustViewBounds(true);
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				convertView = i;

                holder.imageView = (ImageView) convertView;
                convertView.setTag(holder);
			} else {
                holder = (ViewHolder) convertView.getTag();
			}
            // E.g. with 3 photos, position 4 shows imgList[1].
            universalimageloader.displayImage(
                    imgList[position % imgList.length],
                    holder.imageView,
                    ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
            // A fresh listener is set on every bind so it captures the current position, not the
            // one the recycled view first showed.
            holder.imageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
										Toast.makeText(
												ComHomePagerActiviy.this,
												"点击的下标"
														+ (position % imgList.length),
												Toast.LENGTH_SHORT).show();
								}
							});

			return convertView;
		}
	}
	

	
	/**
	 * Tears down the carousel, closes the loading dialog and clears the loader cache after the
	 * superclass call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gallery.destroy();
		progress.dismiss();

		ImageloaderTool.clearCache();
	}
	

	/**
	 * Hides every panel, then shows only the one at position, which must be 0 to 2.
	 */
	private void mSwitchLayout(int position) {
		for (LinearLayout layout : layouts)
			layout.setVisibility(View.GONE);
		layouts.get(position).setVisibility(View.VISIBLE);
	}

	/**
	 * Resets every tab title to gray; the caller recolors the selected one afterwards.
	 */
	private void setTextColor() {
		for (TextView textView : mTextList)
			textView.setTextColor(this.getResources().getColor(R.color.gray));

	}

    /**
     * Holds the row's ImageView as the view tag, so recycled views skip building a new ImageView.
     */
    private static class ViewHolder{
        public ImageView imageView;
    }

}
