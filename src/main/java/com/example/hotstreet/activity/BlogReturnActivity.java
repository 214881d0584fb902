/*
 * Shows one blog post with its paged list of replies, and lets the user like it, reply to it and
 * open profiles or reply pictures. onCreate starts loading page 1 through getFansAll. That
 * background POST returns a JSON array whose first object holds the post header and an I_List of
 * replies. Page 1 fills the shared mFanDynamic header and resets mReturns, while later pages,
 * requested by XListView's load-more callback, only append replies. MyAdapter reads both
 * mFanDynamic and mReturns for every row, so they must be filled before notifyDataSetChanged runs.
 * The like button and the reply screen's result feed back into the same counters and page-1
 * reload.
 */
package com.example.hotstreet.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.BlogReturn;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.FanDynamic;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.PhotoList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own XListView listener; it registers itself on the list only after the first
 * page has been parsed, so onLoadMore cannot fire before then.
 */
public class BlogReturnActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView mBlogReturnListView;
	private TextView mZanNumTextView;
	private TextView mReturnNumTextView;
	private MyAdapter mAdapter;
	/**
	 * Reply rows in display order. getFansAll writes it and MyAdapter reads it; both run on the
	 * main thread, since onPostExecute is where the writes happen.
	 */
	private List<BlogReturn> mReturns = new ArrayList<BlogReturn>();
	/**
	 * Post id from the "id" intent extra. It is sent as id in the list request and as i_id in the
	 * like request.
	 */
	private String id;
	private ImageLoader universalimageloader;
	
	/**
	 * Eight picture slots of the standalone post header inside mNoDateLayout, filled from
	 * photo1..photo8 in getFansAll.
	 */
	private ImageView photo1ImageView;
	private ImageView photo2ImageView;
	private ImageView photo3ImageView;
	private ImageView photo4ImageView;
	private ImageView photo5ImageView;
	private ImageView photo6ImageView;
	private ImageView photo7ImageView;
	private ImageView photo8ImageView;
	/**
	 * Standalone post header that is shown instead of the list when the post has no replies at
	 * all.
	 */
	private ScrollView mNoDateLayout;
	private ImageView titleFiceImageView;
	private TextView titleBabyNameTextView;
	private TextView titleTimeTextView;
	private TextView titleContentTextView;
	/**
	 * Post header parsed from page 1. Every list row draws it, and the reply button and face
	 * clicks read its id and baby id.
	 */
	private FanDynamic mFanDynamic = new FanDynamic();
	private ImageView mImageView;
	private Button mGoodButton;
	/**
	 * Becomes 1 after the first tap on the like button, so later taps neither change the drawable
	 * nor send another request.
	 */
	private int num = 0;
	/**
	 * Page last requested. It is set to 1 on start and on reload, and onLoadMore raises it by one
	 * before fetching.
	 */
	private int mPage;
	/**
	 * Like count string from the page-1 header; doBlogZan adds one to it for display. It stays
	 * null until page 1 has parsed.
	 */
	private String i_zan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_return);
		// Loader shared by the header images and every adapter row; onDestroy clears its cache
		// through ImageloaderTool.
		universalimageloader = ImageloaderTool.initImageLoader(this);
		id = getIntent().getStringExtra("id");
		mZanNumTextView = (TextView) findViewById(R.id.return_zan_num_text);
		mReturnNumTextView = (TextView) findViewById(R.id.return_return_num_text);
		mBlogReturnListView = (XListView) findViewById(R.id.return_trends_listview);
		// Opens the reply editor for the post id stored in mFanDynamic. A result with
		// BLOG_RETURN_RESULT_CODE makes onActivityResult reload page 1.
		findViewById(R.id.return_return_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlogReturnActivity.this,AddReturnActivity.class);
				intent.putExtra("ID", mFanDynamic.getId());
				startActivityForResult(intent, Constant.BLOG_RETURN_REQUEST_CODE);
			}
		});
		findViewById(R.id.return_back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGoodButton = (Button) findViewById(R.id.return_zan_image);
		mGoodButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pressed drawable is set before the request. num is raised even if doBlogZan
				// throws, so a failed like cannot be retried from this screen instance.
				if (num == 0) {
					mGoodButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.good_press));
					try {
						doBlogZan();
					} catch (Exception e) {
						e.printStackTrace();
					}
					num++;
				}

			}
		});
		// The load starts before the header views are looked up. This still works because
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned,
		// and by then the fields below are assigned.
		mPage = 1;
		try {
			getFansAll(id, mPage);
		} catch (Exception e) {e.printStackTrace();}
		mNoDateLayout = (ScrollView) findViewById(R.id.title_return_title_layout);
		titleFiceImageView = (ImageView) findViewById(R.id.title_return_title_pic_image);
		titleBabyNameTextView = (TextView) findViewById(R.id.title_return_title_babyname_text);
		titleTimeTextView = (TextView) findViewById(R.id.title_return_title_time);
		titleContentTextView = (TextView) findViewById(R.id.title_return_title_content);
		
		photo1ImageView = (ImageView) findViewById(R.id.title_return_title_show1);
		photo2ImageView = (ImageView) findViewById(R.id.title_return_title_show2);
		photo3ImageView = (ImageView) findViewById(R.id.title_return_title_show3);
		photo4ImageView = (ImageView) findViewById(R.id.title_return_title_show4);
		photo5ImageView = (ImageView) findViewById(R.id.title_return_title_show5);
		photo6ImageView = (ImageView) findViewById(R.id.title_return_title_show6);
		photo7ImageView = (ImageView) findViewById(R.id.title_return_title_show7);
		photo8ImageView = (ImageView) findViewById(R.id.title_return_title_show8);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Sends a like for this post on a background thread. On success it shows a toast and sets the
	 * displayed count to i_zan plus one. Any failure, including i_zan still being null because
	 * page 1 hasn't loaded, ends in the catch and leaves the count unchanged.
	 */
	private void doBlogZan() throws Exception{
		
		final URL url = new URL("http://api.example/Service.asmx/Mod_Blog_Zan");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Body is form-encoded: u carries the string saved under the "params" preference, and i_id
		// is the post id from the intent.
		final String params = "u=" + rsaParams + "&i_id=" + id;
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... voids) {
				try {
					txt = HttpTool.loginPost(url, params,BlogReturnActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			protected void onPostExecute(String result) {
				try {
					JSONArray jsonArray = new JSONArray(
							result);
					// Success means the first object's msg echoes the method name; any other msg
					// is ignored without a message.
					if(jsonArray.getJSONObject(0)
							.getString("msg").equals("Mod_Blog_Zan")){
						Toast.makeText(BlogReturnActivity.this, "谢谢支持", Toast.LENGTH_SHORT).show();
						// i_zan itself is not updated. For example, if i_zan is "12", the label
						// shows 13 and a second like could only show 13 again.
						int zans = Integer.parseInt(i_zan) + 1;
						mZanNumTextView.setText(zans + "");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	/**
	 * Fetches one page of replies, using the page number as I_p_1 and a fixed 20 as I_p_2. When
	 * page is 1 it also rebuilds the header, clears mReturns and installs a fresh adapter. Later
	 * pages only append. The steps after the try block run even when parsing fails, so load-more
	 * is always stopped.
	 */
	private void getFansAll(String id,final int page) throws Exception {
		final URL url = new URL("http://api.example/Service.asmx/List_Blog_Return");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// u is the same stored preference string that doBlogZan sends.
		final String params = "I_p_1=" + page + "&I_p_2=20&id=" + id + "&u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... voids) {
				try {
					txt = HttpTool.loginPost(url, params,BlogReturnActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			// Runs on the main thread. It parses the response, updates the header fields and the
			// reply list, toggles between the empty-state header and the list, then binds the
			// standalone header images.
			protected void onPostExecute(String result) {
				Log.e("", ""+result);
				String photo1 = "";
				String photo2 = "";
				String photo3 = "";
				String photo4 = "";
				String photo5 = "";
				String photo6 = "";
				String photo7 = "";
				String photo8 = "";
				// These stay empty unless page 1 parses them, so empty paths reach the
				// image-binding code below on failures and on later pages.
				String facePath = "";
				
				try {
					JSONArray jsonArray = new JSONArray(
							result);
					// Header fields and I_List both come from the first element of the response
					// array.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					
					// Only a first-page response resets the list, so a reload from
					// onActivityResult replaces the old replies instead of duplicating them.
					if (page == 1) {
						mReturns.clear();
						String id = jsonObject.getString("id");
						String i_content = jsonObject.getString("i_content");
						String babyID = jsonObject.getString("baby_id");
						mFanDynamic.setBabyId(babyID);
						i_zan = jsonObject.getString("i_zan");
						String i_replay_num = jsonObject.getString("i_replay_num");
						String i_replay_partner_num = jsonObject.getString("i_replay_partner_num");
						String i_otime = jsonObject.getString("i_otime");
						String baby_id = jsonObject.getString("baby_id");
						String baby_name = jsonObject.getString("baby_name");
						mReturnNumTextView.setText(i_replay_num);
						mZanNumTextView.setText(i_zan);
						
						mFanDynamic.setId(id);
						// Post content arrives URL-encoded and is decoded as UTF-8. For example,
						// "a+b%21" becomes "a b!".
						String utf8content = URLDecoder.decode(i_content,"UTF-8");
						mFanDynamic.setContent(utf8content);
						// Each element of i_pic is an object whose i_p field holds the picture
						// path; at most the first eight are used.
						JSONArray pics = jsonObject.getJSONArray("i_pic");
						String[] i_pic = new String[pics.length()];
						for (int m = 0; m < pics.length(); m++) {
							JSONObject jsonPic = pics.getJSONObject(m);
							i_pic[m] = jsonPic.getString("i_p");
						}
						// replaceAll treats "1_" as a regex and removes every occurrence, not just
						// a prefix. For example, "p/1_x.jpg" becomes "p/x.jpg". A slot without a
						// picture gets "".
						mFanDynamic.setPic1(i_pic.length > 0 ? i_pic[0].replaceAll("1_", "") : "");
						photo1 = i_pic.length > 0 ? i_pic[0].replaceAll("1_", "") : "";
						mFanDynamic.setPic2(i_pic.length > 1 ? i_pic[1].replaceAll("1_", "") : "");
						photo2 = i_pic.length > 1 ? i_pic[1].replaceAll("1_", "") : "";
						mFanDynamic.setPic3(i_pic.length > 2 ? i_pic[2].replaceAll("1_", "") : "");
						photo3 = i_pic.length > 2 ? i_pic[2].replaceAll("1_", "") : "";
						mFanDynamic.setPic4(i_pic.length > 3 ? i_pic[3].replaceAll("1_", "") : "");
						photo4 = i_pic.length > 3 ? i_pic[3].replaceAll("1_", "") : "";
						mFanDynamic.setPic5(i_pic.length > 4 ? i_pic[4].replaceAll("1_", "") : "");
						photo5 = i_pic.length > 4 ? i_pic[4].replaceAll("1_", "") : "";
						mFanDynamic.setPic6(i_pic.length > 5 ? i_pic[5].replaceAll("1_", "") : "");
						photo6 = i_pic.length > 5 ? i_pic[5].replaceAll("1_", "") : "";
						mFanDynamic.setPic7(i_pic.length > 6 ? i_pic[6].replaceAll("1_", "") : "");
						photo7 = i_pic.length > 6 ? i_pic[6].replaceAll("1_", "") : "";
						mFanDynamic.setPic8(i_pic.length > 7 ? i_pic[7].replaceAll("1_", "") : "");
						photo8 = i_pic.length > 7 ? i_pic[7].replaceAll("1_", "") : "";
						mFanDynamic.setZan(i_zan);
						mFanDynamic.setReplayNum(i_replay_num);
						mFanDynamic.setReplayPartnerNum(i_replay_partner_num);
						mFanDynamic.setOtime(i_otime);
						mFanDynamic.setBabyId(baby_id);
						mFanDynamic.setBabyName(baby_name);
						titleBabyNameTextView.setText(baby_name);
						titleTimeTextView.setText(i_otime);
						titleContentTextView.setText(utf8content);
						// Only the first baby_face entry is read. An empty array throws here,
						// which skips the rest of the parse, including the reply list.
						JSONArray array = jsonObject.getJSONArray("baby_face");
						JSONObject object = array.getJSONObject(0);
						//baby_face
						facePath = object.getString("i_p");
						mFanDynamic.setBabyFace(facePath);
					}
					// Parsed for every page. Each entry becomes one BlogReturn that is appended to
					// mReturns.
					JSONArray jsonFace = jsonObject.getJSONArray("I_List");
					for (int m = 0; m < jsonFace.length(); m++) {
						BlogReturn tBlogReturn = new BlogReturn();
						 JSONObject returns = jsonFace.getJSONObject(m);
						tBlogReturn.setId(returns.getString("id"));
						String content = returns.getString("i_content");
						// Reply text is URL-decoded as UTF-8 in the same way as the post content.
						String utf8con = URLDecoder.decode(content,"UTF-8");
						tBlogReturn.setContent(utf8con );
						// The path array fills the nine thumbnail slots, and "" marks a slot past
						// its length or a null array. The separate list from getBigPicList is what
						// the photo viewer receives.
						String[] array = HttpTool.getPicArrays(returns, "i_pic", "i_p");
						tBlogReturn.setPic(HttpTool.getBigPicList(returns, "i_pic", "i_p"));
						tBlogReturn.setPic1(array != null && array.length > 0 ? array[0] : "");
						tBlogReturn.setPic2(array != null && array.length > 1 ? array[1] : "");
						tBlogReturn.setPic3(array != null && array.length > 2 ? array[2] : "");
						tBlogReturn.setPic4(array != null && array.length > 3 ? array[3] : "");
						tBlogReturn.setPic5(array != null && array.length > 4 ? array[4] : "");
						tBlogReturn.setPic6(array != null && array.length > 5 ? array[5] : "");
						tBlogReturn.setPic7(array != null && array.length > 6 ? array[6] : "");
						tBlogReturn.setPic8(array != null && array.length > 7 ? array[7] : "");
						tBlogReturn.setPic9(array != null && array.length > 8 ? array[8] : "");
						tBlogReturn.setOtime(returns.getString("i_otime"));
						tBlogReturn.setUserId(returns.getString("i_user_id"));
						tBlogReturn.setUserType(returns.getString("i_user_type"));
						tBlogReturn.setUserName(returns.getString("i_user_name"));
						JSONArray array2 = returns.getJSONArray("i_user_face");
						// Only the first i_user_face entry is used as the avatar path.
						JSONObject object = array2.getJSONObject(0);
						
						String userface = object.getString("i_p");
						tBlogReturn.setUserFace(userface);
						tBlogReturn.setExpert(returns.getString("i_expert"));
						// An i_expert value of "1" shows the expert badge for the row; any other
						// value hides it.
						tBlogReturn.setTypev(returns.getString("i_expert").equals("1") ? View.VISIBLE : View.GONE);
						// Only the first reply of page 1 shows the embedded post header, so the
						// header appears once at the top of the list and never on appended pages.
						tBlogReturn.setIsShow(m == 0 && page == 1 ? View.VISIBLE : View.GONE);
						mReturns.add(tBlogReturn);
					}
					
					// The empty state appears only when this page brought no rows and none were
					// kept from earlier pages. In that case the standalone header replaces the
					// list.
					if (jsonFace.length() == 0 && mReturns.size() == 0) {
						mNoDateLayout.setVisibility(View.VISIBLE);
						mBlogReturnListView.setVisibility(View.GONE);
					} else {
						mNoDateLayout.setVisibility(View.GONE);
						mBlogReturnListView.setVisibility(View.VISIBLE);
					}
					
					// A new adapter on each first-page load drops any views cached by the old one.
					// Pull-to-refresh is turned off, so only load-more reaches this activity.
					if (page == 1) {
						mAdapter = new MyAdapter();
						mBlogReturnListView.setAdapter(mAdapter);
						mBlogReturnListView.setPullLoadEnable(true);
						mBlogReturnListView.setPullRefreshEnable(false);
						mBlogReturnListView.setXListViewListener(BlogReturnActivity.this);
					}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try so the load-more footer is reset even on a failed or unparsable
			// response. The adapter check covers a first page that failed before the adapter was
			// created.
			mBlogReturnListView.stopLoadMore();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			// Tapping the standalone header face opens the home page for the baby id in
			// mFanDynamic.
			universalimageloader.displayImage(facePath, titleFiceImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			titleFiceImageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BlogReturnActivity.this,  HomePageActivity.class);
							intent.putExtra("id", mFanDynamic.getBabyId());
	 						startActivity(intent);
						}
					});
				// An empty path hides its slot; any other path is loaded with the jiazai1
				// placeholder for loading, empty and failed states.
				if (photo1.equals("")) {
					photo1ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo1, photo1ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo2.equals("")) {
					photo2ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo2, photo2ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo3.equals("")) {
					photo3ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo3, photo3ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo4.equals("")) {
					photo4ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo4, photo4ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo5.equals("")) {
					photo5ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo5, photo5ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo6.equals("")) {
					photo6ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo6, photo6ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo7.equals("")) {
					photo7ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo7, photo7ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				if (photo8.equals("")) {
					photo8ImageView.setVisibility(View.GONE);
				}else{
					universalimageloader.displayImage(photo8, photo8ImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
					}
				};
		}.execute();
	}
	/**
	 * Clears the image cache as the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageloaderTool.clearCache();
	}
	/**
	 * Views found once per inflated row and stored as its tag, so recycled rows skip findViewById.
	 * The title fields repeat the post header inside a row, and the show fields hold the reply's
	 * nine thumbnails.
	 */
	class ViewHolder {
		
		private ImageView titleImageView1; 
		private ImageView titleImageView2; 
		private ImageView titleImageView3; 
		private ImageView titleImageView4; 
		private ImageView titleImageView5; 
		private ImageView titleImageView6; 
		private ImageView titleImageView7; 
		private ImageView titleImageView8; 
		private TextView mGuanzhu;
		private TextView mDianzan;
		private List<String> urls;
		
		/**
		 * 头部
		 */
		private LinearLayout mTitleLayout;
		
		private ImageView mPicImage;
		
		private TextView mBabyname;
		
		private TextView mPinglun;
		
		private TextView mTime;
		
		private TextView mPinglungeshu;
		/**
		 * body
		 */
		private ImageView showImageView1;
		private ImageView showImageView2;
		private ImageView showImageView3;
		private ImageView showImageView4;
		private ImageView showImageView5;
		private ImageView showImageView6;
		private ImageView showImageView7;
		private ImageView showImageView8;
		private ImageView showImageView9;
		private ImageView mUserFace;
		private TextView mTimeTextView;
		private TextView mBabynameTextView;
		private TextView mContentTextView;
		private ImageView mZhuanjiaImageView;
	}
	/**
	 * Binds one row per reply. Every row also binds the post header from mFanDynamic, but the
	 * header's layout is visible only on the row whose BlogReturn has isShow VISIBLE.
	 */
	class MyAdapter extends BaseAdapter{

		/**
		 * Every ImageView of each newly inflated row is appended here; the lists are not cleared
		 * when rows are recycled.
		 */
		private List<ImageView> mTitleImageViews = new ArrayList<ImageView>();
		private List<ImageView> mShowImageViews = new ArrayList<ImageView>();

		@Override
		public int getCount() {
			return mReturns.size();
		}
		@Override
		public Object getItem(int position) {
			return mReturns.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when page 1 reloads.
			return position;
		}
		@Override
		public View getView(int position, View conView, ViewGroup group) {
			ViewHolder vh=null;
			int mWidth = 0;
			// The views are looked up and sized only when the list cannot recycle a row. A
			// recycled row keeps the sizes set at inflation.
			if (conView == null) {
				WindowManager wm = getWindowManager(); 
				// Thumbnails are a third of the display width minus 70 pixels, square. For
				// example, a display 1080 pixels wide gives 360, so each thumbnail is 290 by 290.
				mWidth = wm.getDefaultDisplay().getWidth() / 3;
				conView = getLayoutInflater().inflate(R.layout.listview_fanstrends_item,group, false);
				vh = new ViewHolder();
				vh.urls = new ArrayList<String>();
				vh.mTitleLayout = (LinearLayout) conView.findViewById(R.id.return_title_layout);
				
				vh.titleImageView1 = (ImageView) conView.findViewById(R.id.return_title_show1); 
				vh.titleImageView2 = (ImageView) conView.findViewById(R.id.return_title_show2); 
				vh.titleImageView3 = (ImageView) conView.findViewById(R.id.return_title_show3); 
				vh.titleImageView4 = (ImageView) conView.findViewById(R.id.return_title_show4); 
				vh.titleImageView5 = (ImageView) conView.findViewById(R.id.return_title_show5); 
				vh.titleImageView6 = (ImageView) conView.findViewById(R.id.return_title_show6); 
				vh.titleImageView7 = (ImageView) conView.findViewById(R.id.return_title_show7); 
				vh.titleImageView8 = (ImageView) conView.findViewById(R.id.return_title_show8); 
				vh.mPicImage = (ImageView) conView.findViewById(R.id.return_title_pic_image);
				vh.mBabyname = (TextView) conView.findViewById(R.id.return_title_babyname_text);
				vh.mPinglun = (TextView) conView.findViewById(R.id.return_title_content);
				vh.mTime = (TextView) conView.findViewById(R.id.return_title_time);
				
				mTitleImageViews.add(vh.titleImageView1);
				mTitleImageViews.add(vh.titleImageView2);
				mTitleImageViews.add(vh.titleImageView3);
				mTitleImageViews.add(vh.titleImageView4);
				mTitleImageViews.add(vh.titleImageView5);
				mTitleImageViews.add(vh.titleImageView6);
				mTitleImageViews.add(vh.titleImageView7);
				mTitleImageViews.add(vh.titleImageView8);

				vh.showImageView1 = (ImageView) conView.findViewById(R.id.return_show_1_imageview);
				vh.showImageView2 = (ImageView) conView.findViewById(R.id.return_show_2_imageview);
				vh.showImageView3 = (ImageView) conView.findViewById(R.id.return_show_3_imageview);
				vh.showImageView4 = (ImageView) conView.findViewById(R.id.return_show_4_imageview);
				vh.showImageView5 = (ImageView) conView.findViewById(R.id.return_show_5_imageview);
				vh.showImageView6 = (ImageView) conView.findViewById(R.id.return_show_6_imageview);
				vh.showImageView7 = (ImageView) conView.findViewById(R.id.return_show_7_imageview);
				vh.showImageView8 = (ImageView) conView.findViewById(R.id.return_show_8_imageview);
				vh.showImageView9 = (ImageView) conView.findViewById(R.id.return_show_9_imageview);
				vh.mUserFace = (ImageView) conView.findViewById(R.id.return_pic_image);
				vh.mTimeTextView = (TextView) conView.findViewById(R.id.return_time);
				vh.mBabynameTextView = (TextView) conView.findViewById(R.id.return_babyname_text);
				vh.mContentTextView = (TextView) conView.findViewById(R.id.return_pinglun_text);
				vh.mZhuanjiaImageView = (ImageView) conView.findViewById(R.id.return_zhuanjia_image);
				
				mShowImageViews.add(vh.showImageView1);
				mShowImageViews.add(vh.showImageView2);
				mShowImageViews.add(vh.showImageView3);
				mShowImageViews.add(vh.showImageView4);
				mShowImageViews.add(vh.showImageView5);
				mShowImageViews.add(vh.showImageView6);
				mShowImageViews.add(vh.showImageView7);
				mShowImageViews.add(vh.showImageView8);
				mShowImageViews.add(vh.showImageView9);
				for(ImageView value:mShowImageViews){
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) value.getLayoutParams();
					linearParams.height=mWidth - 70;
					linearParams.width=mWidth-70;
					value.setLayoutParams(linearParams);
				} 
				conView.setTag(vh);
			}else {
				vh = (ViewHolder)conView.getTag();
			}
			// All rows share the single mFanDynamic header. The final local lets the face click
			// listener read the baby id when tapped.
			final FanDynamic fan = mFanDynamic ;
			vh.mBabyname.setText(fan.getBabyName());
			vh.mPinglun.setText(fan.getContent());
			vh.mTime.setText(fan.getOtime());
			vh.titleImageView1.setVisibility(fan.getPic1()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView2.setVisibility(fan.getPic2()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView3.setVisibility(fan.getPic3()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView4.setVisibility(fan.getPic4()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView5.setVisibility(fan.getPic5()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView6.setVisibility(fan.getPic6()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView7.setVisibility(fan.getPic7()!="" ? View.VISIBLE : View.GONE);
			vh.titleImageView8.setVisibility(fan.getPic8()!="" ? View.VISIBLE : View.GONE);
			// Header images use the shared loader. Empty header slots are also passed through it
			// after their visibility is set above.
			universalimageloader.displayImage(fan.getBabyFace(), vh.mPicImage,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(fan.getPic1(), vh.titleImageView1,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic2(), vh.titleImageView2,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic3(), vh.titleImageView3,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic4(), vh.titleImageView4,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic5(), vh.titleImageView5,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic6(), vh.titleImageView6,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic7(), vh.titleImageView7,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			universalimageloader.displayImage(fan.getPic8(), vh.titleImageView8,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			vh.mPicImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BlogReturnActivity.this,  HomePageActivity.class);
					intent.putExtra("id", fan.getBabyId());
					BlogReturnActivity.this.startActivity(intent);
				}});
			// Captured as final so each thumbnail's click listener opens the viewer with this
			// reply's pictures, even after the row is recycled for another position.
			final BlogReturn mBlogReturn = mReturns.get(position);
			vh.mTimeTextView.setText(mBlogReturn.getOtime());
			vh.mBabynameTextView.setText(mBlogReturn.getUserName());
			vh.mContentTextView.setText(mBlogReturn.getContent());
			// Each thumbnail opens ShowPhotoActivity with the reply's full picture list and its
			// own index; the nine listeners differ only in the index, 0 to 8.
			vh.showImageView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(0);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(1);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(2);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(3);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(4);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(5);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView7.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(6);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(7);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			vh.showImageView9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mBlogReturn.getPic());
					list.setPosition(8);
					Intent intent = new Intent(BlogReturnActivity.this,ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			vh.showImageView1.setVisibility(mBlogReturn.getPic1()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView2.setVisibility(mBlogReturn.getPic2()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView3.setVisibility(mBlogReturn.getPic3()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView4.setVisibility(mBlogReturn.getPic4()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView5.setVisibility(mBlogReturn.getPic5()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView6.setVisibility(mBlogReturn.getPic6()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView7.setVisibility(mBlogReturn.getPic7()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView8.setVisibility(mBlogReturn.getPic8()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView9.setVisibility(mBlogReturn.getPic9()!="" ? View.VISIBLE : View.GONE);
			// Avatar and thumbnails use the jiazai2 placeholder, unlike the header photos, which
			// use jiazai1.
			universalimageloader.displayImage(mBlogReturn.getUserFace(), vh.mUserFace,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic1(), vh.showImageView1,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic2(), vh.showImageView2,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic3(), vh.showImageView3,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic4(), vh.showImageView4,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic5(), vh.showImageView5,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic6(), vh.showImageView6,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic7(), vh.showImageView7,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic8(), vh.showImageView8,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mBlogReturn.getPic9(), vh.showImageView9,ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			// isShow and typev were computed during parsing, so binding only applies the stored
			// visibility values.
			vh.mTitleLayout.setVisibility(mBlogReturn.getIsShow());
			vh.mZhuanjiaImageView.setVisibility(mBlogReturn.getTypev());
			vh.mUserFace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BlogReturnActivity.this,  HomePageActivity.class);
					// The avatar opens a home page only for a non-empty user id whose expert flag
					// is "0"; for any other reply, the tap does nothing.
					if (mBlogReturn.getUserId() != null && !"".equals(mBlogReturn.getUserId()) && "0".equals(mBlogReturn.getExpert())) {
						
					
					intent.putExtra("id", mBlogReturn.getUserId());
					BlogReturnActivity.this.startActivity(intent);
					}
				}});
			return conView;
		}
		

		
	}
	/**
	 * Left empty; pull-to-refresh is disabled when page 1 configures the list.
	 */
	@Override
	public void onRefresh() {
	}
	/**
	 * Asks for the next page; getFansAll appends its replies and calls stopLoadMore when the
	 * response arrives.
	 */
	@Override
	public void onLoadMore() {
		mPage += 1;
		try {
			getFansAll(id, mPage);
		} catch (Exception e) {e.printStackTrace();}
		
	}
	/**
	 * The request code is not checked; any returning activity that sets BLOG_RETURN_RESULT_CODE
	 * triggers a fresh page-1 load, which also resets the header and counts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constant.BLOG_RETURN_RESULT_CODE) {
			mPage = 1;
			try {
				getFansAll(id, mPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
