/*
 * Shows the home screen: a looping banner of top ads, an authentication entry shown in the
 * banner's place for unverified users, a grid of feature icons and four bottom buttons. onCreate
 * starts three background requests. getData fetches the ads and builds the gallery with its dot
 * indicators; getUser fetches the user's sort, industry and verification flags, trims the icon
 * list and builds the grid; a version check offers a download. Each reply is parsed in
 * onPostExecute on the UI thread, which runs only after onCreate has returned, so fields assigned
 * late in onCreate are already set there.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.Advertisement;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.Icon;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.MyGallery;
import com.example.hotstreet.utils.SetSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainInterfaceActivity extends Activity {

	/**
	 * Starts with the seven icons added in onCreate; getUser removes some of them before the grid
	 * adapter is created, so the grid only ever shows the filtered list.
	 */
	private List<Icon> mIconList = new ArrayList<Icon>(); // 固定义的标签
	private String params;

	private MyAdapter adapter;
	private GridView mGridView;
	private ProgressDialog progress;
	
	private LinearLayout ll_focus_indicator_container = null;
	private MyGallery gallery = null;
	/**
	 * One URL per top ad, filled by getData; it starts empty so the banner adapter reports zero
	 * items until the ads arrive.
	 */
	private String[] paths = new String[0];
	/**
	 * Parallel to paths: entry i describes the ad whose picture is paths[i], and banner clicks
	 * index both with the same position modulo paths.length.
	 */
	private List<Advertisement> adList = new ArrayList<Advertisement>();
	/**
	 * Stays empty until getUser succeeds, so before that, or after a failed request, every gated
	 * tap goes to the authentication screen, because only "1" opens the real feature.
	 */
	private String i_vertify = ""; // 未认证/已认证标识 0/1
	private String i_sort = ""; // 会员类型
	/**
	 * View id of the indicator dot currently highlighted; dots get ids 0..n-1, so 0 is the first
	 * dot.
	 */
	private int preSelImgIndex = 0;
	private RelativeLayout mLayout; // 认证入口
	private RelativeLayout mADLayout; // 轮播广告
	private ImageLoader universalimageloader; // 图片加载

	private List<ImageView> mButtonList = new ArrayList<ImageView>();  // 下标按钮
	// 底部按钮点击监听
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// home_btn1 also gets this listener but matches no case, so tapping it does nothing.
			switch (v.getId()) {
			case R.id.home_btn2:
				startActivity(new Intent(MainInterfaceActivity.this, LamajingMeActivity.class));
				break;
			case R.id.home_btn3: // 推广
				// Checked at click time, so the value getUser stored most recently decides the
				// route.
				if("1".equals(i_vertify)){
					Intent mTuiIntent = new Intent(MainInterfaceActivity.this, PopularizeActivity.class);
					startActivity(mTuiIntent);
				}else{
					Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
					intent.putExtra("uri", "attestation3.png");
					startActivity(intent);
				}
				break;
			case R.id.home_btn4: // 我
				startActivity(new Intent(MainInterfaceActivity.this, MeActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_interface);

		// 读取保存的登录参数
		String rsaParams = SharedPrefrencesTool.getString(MainInterfaceActivity.this, "params");
		// Started before the views are looked up; its onPostExecute still finds them because it
		// cannot run until onCreate has returned.
		getData(rsaParams);
		
		mADLayout = (RelativeLayout) this.findViewById(R.id.interface_photolist_layout);
		mLayout = (RelativeLayout) this.findViewById(R.id.home_shenhe_layout);
		mLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
				intent.putExtra("uri", "certification.png");
				startActivity(intent);
			}
		});
		
		// 设置高度，认证入口和广告二选一显示
		int width = SetSize.getScreenWidth(getWindowManager());
		int mHeight = width/3;
		SetSize.setViewHeighe(mLayout, mHeight, width);
		int adHeight = width/2;
		SetSize.setViewHeighe(mADLayout, adHeight, width);

		mButtonList.add((ImageView) findViewById(R.id.home_btn1));
		mButtonList.add((ImageView) findViewById(R.id.home_btn2));
		mButtonList.add((ImageView) findViewById(R.id.home_btn3));
		mButtonList.add((ImageView) findViewById(R.id.home_btn4));
		// Four matches the four buttons added just above.
		for (int i = 0; i < 4; i++) {
			mButtonList.get(i).setOnClickListener(mButtonClickListener);
		}
		
		//获取版本号，获取最新版本信息
		try {
			URL url = new URL("http://api.example/Service.asmx/Show_Version");
			new AsyncTask<Void, Void, String>() {
				String txt;
				@Override
				protected String doInBackground(Void... arg0) {
					try {
						// Any network or URL exception is only logged, leaving txt null, and
						// onPostExecute then receives null.
						txt = HttpTool.loginPost(url, "",
								MainInterfaceActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return txt;
				}
				
				@Override
				protected void onPostExecute(String result) {
					String i_Version_Name_Android = "";
					String i_Version_Url_Android = "";
					try {
						// The reply is expected to be a JSON array whose first object holds the
						// version name and download URL; on any parse failure both stay empty
						// strings.
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						i_Version_Name_Android = jsonObject
								.getString("i_Version_Name_Android");
						i_Version_Url_Android = jsonObject.getString("i_Version_Url_Android");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String version = SharedPrefrencesTool.getString(MainInterfaceActivity.this,"http://servicepartner.ttzaojiao.com/Service.asmx/Show_Version");
					// Any difference between the stored name and the server name shows the dialog;
					// the negative button only closes it.
					if(!version.equals(i_Version_Name_Android)){
						final String url = i_Version_Url_Android;
						new AlertDialog(MainInterfaceActivity.this).builder()
						.setTitle("检测到新版本是否更新？").setMsg("最新版本为“辣妈街”"+i_Version_Name_Android)
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent= new Intent(); 
								// A VIEW intent with the download URL lets whatever handles that
								// URI, usually a browser, open it.
								intent.setAction("android.intent.action.VIEW"); 
								Uri content_url = Uri.parse(url); 
								intent.setData(content_url); 
								startActivity(intent);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mGridView = (GridView) findViewById(R.id.interface_gridview);
		// Keeps the grid from taking focus, so the banner gallery can hold it.
		mGridView.setFocusable(false);
		Icon icon1 = new Icon();
		icon1.setImageID(R.drawable.baobao);
		icon1.setTxt("宝宝管理");
		Icon icon2 = new Icon();
		icon2.setImageID(R.drawable.home_wenba);
		icon2.setTxt("问吧互动");
		Icon icon3 = new Icon();
		icon3.setImageID(R.drawable.home_tuiguang);
		icon3.setTxt("营销推广");
		Icon icon4 = new Icon();
		icon4.setImageID(R.drawable.home_chengyuan);
		icon4.setTxt("成员管理");
		Icon icon5 = new Icon();
		icon5.setImageID(R.drawable.home_baoxian);
		icon5.setTxt("保险管理");
		Icon icon6 = new Icon();
		icon6.setImageID(R.drawable.home_shangpin);
		icon6.setTxt("商品管理");
		Icon icon7 = new Icon();
		icon7.setImageID(R.drawable.home_addvip);
		icon7.setTxt("开通早教");
		mIconList.add(icon1);
		mIconList.add(icon2);
		mIconList.add(icon3);
		mIconList.add(icon4);
		mIconList.add(icon5);
		mIconList.add(icon6);
		mIconList.add(icon7);

		// Must run after the icon list is filled, because its onPostExecute removes entries from
		// that list and builds the grid adapter from what remains.
		getUser(rsaParams);

		// 图片加载器
		universalimageloader = ImageloaderTool.initImageLoader(this);
		
		// 初始化焦点指示器容器
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.interface_ll_focus_indicator_container);
	}

	// dp 与 px 换算
	public static float dip2px(Context context, float dpValue) {
		// The 0.5 lets a caller that truncates to int get rounding; for example 10dp at density
		// 1.5 gives 15.5, which truncates to 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	public static float px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding offset: 30px at density 1.5 gives 20.5, which truncates to 20.
		return pxValue / scale + 0.5f;
	}

	/**
	 * Must run after paths is filled, since it adds one dot per path; ids 0..n-1 let the selection
	 * listener find dot i by findViewById(i).
	 */
	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < paths.length; i++) {
			ImageView indicatorImageView = new ImageView(this);
			indicatorImageView.setId(i);
			indicatorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			indicatorImageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			indicatorImageView.setPadding(5, 5, 5, 5);
			indicatorImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(indicatorImageView);
		}
	}
	
	private void getData(final String rsaParams) {
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					URL url = new URL(
							"http://api.example/Service.asmx/Show_Index");
					// The saved login value is sent as the u form field without further encoding.
					String mparams = "u=" + rsaParams;
					txt = HttpTool.loginPost(url, mparams, MainInterfaceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonOb;
					// Any failure here, including a null reply from a failed request, is caught
					// below; the gallery and indicators are still set up with whatever paths were
					// filled.
					JSONArray jsonArray = new JSONArray(result);
					jsonOb = jsonArray.getJSONObject(0);

					// 顶部广告图片
					JSONArray jsonArray1 = jsonOb.getJSONArray("i_Top_Ad");
					paths = new String[jsonArray1.length()];
					for (int i = 0; i < jsonArray1.length(); i++) {
						Advertisement ad = new Advertisement();
						JSONObject jsonOb1 = jsonArray1.getJSONObject(i);
						
						String path = "";
						// An ad with no picture keeps an empty path, so paths stays the same
						// length as the ad array.
						if (HttpTool.getPicArrays(jsonOb1, "i_pic", "i_p") != null
								&&HttpTool.getPicArrays(jsonOb1, "i_pic", "i_p").length > 0) {
							path = HttpTool.getPicArrays(jsonOb1, "i_pic", "i_p")[0];
						}
						paths[i] = path;
						
						JSONArray listJsonArray = jsonOb1
								.getJSONArray("i_pic_list");
						// Only ads with a picture list get a name; an empty list stores a null
						// list, which the banner click treats as "nothing to open".
						if (listJsonArray.length() > 0) {
							String[] pList = new String[listJsonArray.length()];
							String name = jsonOb1.getString("i_name");
							for (int m = 0; m < listJsonArray.length(); m++) {
								JSONObject object = listJsonArray
										.getJSONObject(m);
								pList[m] = object.getString("i_p");
							}
							ad.setPList(pList);
							ad.setName(name);
						}else{
							ad.setPList(null);
						}
						adList.add(ad);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				InitFocusIndicatorContainer();

				gallery = (MyGallery) MainInterfaceActivity.this.findViewById(R.id.interface_banner_gallery);
				// The adapter reads paths and adList live, so it must be attached only after
				// parsing, as here.
				gallery.setAdapter(new ImageAdapter(MainInterfaceActivity.this));
				gallery.setFocusable(true);
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int selIndex, long arg3) {
						final ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
						// Gallery positions run far past the ad count, so the modulo maps them
						// back; with 3 ads, position 7 selects dot 1, and the old dot is reset
						// before the new one is lit.
						int selImgIndex = selIndex % paths.length;
						preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
						final ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(selImgIndex);
						curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
						preSelImgIndex = selImgIndex;
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		}.execute();
	}

	// 获取用户信息
	private void getUser(final String rsaParams) {
		// Shown on the UI thread before the request; onPostExecute dismisses it after the grid
		// adapter is set.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					URL url = new URL("http://api.example/Service.asmx/Show_UserInfo");
					String mparams = "u=" + rsaParams;
					txt = HttpTool.loginPost(url, mparams,
							MainInterfaceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				String i_industry = "";
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					i_sort = jsonOb.getString("i_sort");
					i_industry = jsonOb.getString("i_industry");
					i_vertify = jsonOb.getString("i_vertify");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Stored even when parsing failed, in which case the values saved are the empty
				// strings or whatever the last successful call left.
				SharedPrefrencesTool.putString(MainInterfaceActivity.this, "SORT_VERTIFY", i_vertify);
				SharedPrefrencesTool.putString(MainInterfaceActivity.this, "SORT_KEY", i_sort);

				// 根据不同判断标签的显示
				if("2".equals(i_sort)){
					for (int i = 0; i < mIconList.size(); i++) {
						Icon icon = mIconList.get(i);
						String txt = icon.getTxt();
						if("成员管理".equals(txt)){
							mIconList.remove(i);
						}
					}
				}
				if ("5".equals(i_industry)) {
					// i_industry为5时，商品管理的标签消失
					for (int i = 0; i < mIconList.size(); i++) {
						Icon icon = mIconList.get(i);
						String txt = icon.getTxt();
						if ("商品管理".equals(txt)) {
							mIconList.remove(i);
						}
					}
				} else {
					// i_industry不为5时，保险管理的标签消失
					for (int i = 0; i < mIconList.size(); i++) {
						Icon icon = mIconList.get(i);
						String txt = icon.getTxt();
						if ("保险管理".equals(txt)) {
							mIconList.remove(i);
						}
					}
				}

				// 判断是否显示
				if("0".equals(i_vertify)){
					mLayout.setVisibility(View.VISIBLE);
					mADLayout.setVisibility(View.GONE);
				}else{
					mADLayout.setVisibility(View.VISIBLE);
					mLayout.setVisibility(View.GONE);
				}

				// Created only after filtering, so the grid never shows icons that are about to be
				// removed.
				adapter = new MyAdapter();
				mGridView.setAdapter(adapter);
				progress.dismiss();
			}
		}.execute();
	}
	
	// GridView标签适配器
	class MyAdapter extends BaseAdapter {
		@Override
		public boolean isEmpty() {
			// Always reports non-empty, even when the icon list has no entries.
			return false;
		}

		@Override
		public int getCount() {
			return mIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return mIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup group) {
			MemberHotViewHoder vh;
			if (conView == null) {
				vh = new MemberHotViewHoder();
				// A new cell is inflated only when no recycled view is offered; recycled cells
				// reuse the holder stored in the tag.
				conView = getLayoutInflater().inflate(R.layout.gridview_icon_images_item,group, false);
				vh.mIconImageView = (ImageView) conView.findViewById(R.id.icon_images_image);
				vh.mIconTextView = (TextView) conView.findViewById(R.id.icon_images_text);
				conView.setTag(vh);
			} else {
				vh = (MemberHotViewHoder) conView.getTag();
			}

			final Icon icon = mIconList.get(position);
			vh.mIconTextView.setText(icon.getTxt());
			int id = icon.getImageID();
			vh.mIconImageView.setImageDrawable(getResources().getDrawable(id));

			// The listener is set on the image only, not on the whole cell, and is replaced every
			// time the cell is rebound, so it always refers to the icon now at this position.
			vh.mIconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String txt = icon.getTxt();
					// Routing is by label text, so a label changed in onCreate must be changed
					// here and in getUser's filters too; the image name passed to
					// AuthenticationActivity differs per feature.
					switch(txt) {  
					case "宝宝管理":  
						if("1".equals(i_vertify)){
							Intent mFansIntent = new Intent(MainInterfaceActivity.this,FansManagerActivity.class);
							mFansIntent.putExtra("params", params);
							startActivity(mFansIntent);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation1.png");
							startActivity(intent);
						}
						break;
					case "问吧互动":
						if("1".equals(i_vertify)){
							Intent mWenIntent = new Intent(MainInterfaceActivity.this,WenbaActivity.class);
							startActivity(mWenIntent);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation5.png");
							startActivity(intent);
						}
						break;
					case "营销推广":
						if("1".equals(i_vertify)){
							Intent mTuiIntent = new Intent(MainInterfaceActivity.this,PopularizeActivity.class);
							startActivity(mTuiIntent);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation3.png");
							startActivity(intent);
						}
						break;
					case "成员管理":
						if("1".equals(i_vertify)){
							Intent mGuanIntent = new Intent(MainInterfaceActivity.this,ManagerActivity.class);
							mGuanIntent.putExtra("params", params);
							startActivity(mGuanIntent);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation4.png");
							startActivity(intent);
						}
						break;
					case "保险管理":
						if("1".equals(i_vertify)){
							Intent mBaoxian = new Intent(MainInterfaceActivity.this,PopularizeInsuranceActivity.class);
							startActivity(mBaoxian);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation2.png");
							startActivity(intent);
						}
						break;
					case "商品管理":
						if("1".equals(i_vertify)){
							Intent commodityIntent = new Intent(MainInterfaceActivity.this,PopularizeCommodityActivity.class);
							startActivity(commodityIntent);
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							// Uses the same image name as "保险管理".
							intent.putExtra("uri", "attestation2.png");
							startActivity(intent);
						}
						break;
					case "开通早教":
						if("1".equals(i_vertify)){
							startActivity(new Intent(MainInterfaceActivity.this, AddFansVIPActivity.class));
						}else{
							Intent intent = new Intent(MainInterfaceActivity.this,AuthenticationActivity.class);
							intent.putExtra("uri", "attestation6.png");
							startActivity(intent);
						}
						break;
			    	}
				}
			});
			return conView;
		}
	}
	
	// GridView 内部类
	class MemberHotViewHoder {
		ImageView mIconImageView;
		TextView mIconTextView;
	}
	
	private static class ViewHolder {
		ImageView imageView;
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context _context;
		
		public ImageAdapter(Context context) {
			_context = context;
		}
		
		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the gallery loop without end; zero when there are no paths
			// keeps getView from computing a modulo by zero.
			return paths.length == 0 ? 0 : Integer.MAX_VALUE;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
				convertView = imageView;
				viewHolder.imageView = (ImageView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// position % paths.length turns the virtual position into a real ad; with 4 ads,
			// position 9 shows ad 1, and jiazai1 is shown while loading, on failure and for an
			// empty URL.
			universalimageloader.displayImage(paths[position % paths.length],viewHolder.imageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Advertisement ad = adList.get(position % paths.length);
					// Ads without a picture list do nothing when tapped; otherwise the whole
					// Advertisement is passed as a Serializable extra under "adlist".
					if(ad.getPList() != null){
						Intent intent = new Intent (MainInterfaceActivity.this,AdvertisementActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("adlist", ad);
						intent.putExtras(bundle);  
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key opens the dialog; repeats and other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog(MainInterfaceActivity.this).builder().setTitle("是否退出登录")
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming opens the login screen without finishing this activity.
							MainInterfaceActivity.this.startActivity(new Intent(MainInterfaceActivity.this, LoginActivity.class));
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
			// Returning true consumes the key, so back never closes this screen directly.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// gallery is set only in getData's onPostExecute, so it is still null if the activity is
    	// destroyed before the ad reply arrives.
    	if (gallery != null)
    		gallery.destroy();
    	ImageloaderTool.clearCache();
    }
	
	@Override
    protected void onStop() {
		super.onStop();
    	// The cache is cleared each time the screen leaves view, not only on destroy.
    	ImageloaderTool.clearCache();
    }
}
