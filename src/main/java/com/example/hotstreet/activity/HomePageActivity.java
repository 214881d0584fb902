/*
 * Shows one user's blog posts as a paged list that loads more on pull-up, and lets the viewer like
 * a post, open it, reply to it or view its photos. onCreate reads the user id from the launching
 * intent and requests page 1. getFansAll sends each page request on an AsyncTask, then on the UI
 * thread parses the JSON reply into FanDynamic records, appends them to mFansTrends and fills the
 * header views. MyAdapter draws rows from that shared list, and onLoadMore sends the next page
 * through the same path. A like tap sends a second request and, if it succeeds, updates the record
 * in place and redraws the list through mListener.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.activity.inter.INotifyListener;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.FanDynamic;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.PhotoList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so the list's pull-up gesture ends in onLoadMore below.
 */
public class HomePageActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Created only when page 1's reply arrives, so it is null until the first response has been
	 * parsed.
	 */
	private MyAdapter mAdapter;
	private ImageLoader universalimageloader;
	private XListView mFansTrendsListView;
	/**
	 * Backing list shared by the page loader and the adapter; page 1 clears it and later pages
	 * append to it.
	 */
	private List<FanDynamic> mFansTrends = new ArrayList<FanDynamic>();
	/**
	 * User id from the launching intent's "id" extra, sent unchanged as i_User in every page
	 * request.
	 */
	private String mFansID;
	/**
	 * Number of the last page requested, starting at 1; onLoadMore raises it before each fetch.
	 */
	private int mPage;

	private TextView fanshome_titlename_tex;
	private TextView fanshome_titlemonth_tex;
	private TextView fanshome_titletel_tex;
	private ImageView fanshome_titlepic_image;
	private RelativeLayout mLayout;

	/**
	 * Lets the like callback inside a row redraw the whole list after it changes a record.
	 */
	private INotifyListener mListener = new INotifyListener() {
		
		@Override
		public void notifyListView() {
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Wires the header views and click handlers first, because the response handler writes to
	 * those views and attaches the adapter to the list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_homepage);
		
		universalimageloader = ImageloaderTool.initImageLoader(this);
		mFansID = getIntent().getStringExtra("id");
		
		mLayout = (RelativeLayout) findViewById(R.id.fanshome_layout);
		this.fanshome_titlename_tex = (TextView) findViewById(R.id.fanshome_titlename_tex);
		this.fanshome_titlemonth_tex = (TextView) findViewById(R.id.fanshome_titlemonth_tex);
		this.fanshome_titletel_tex = (TextView) findViewById(R.id.fanshome_titletel_tex);
		this.fanshome_titlepic_image = (ImageView) findViewById(R.id.fanshome_titlepic_image);
		findViewById(R.id.fanshom_back_image)
				.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mFansTrendsListView = (XListView) findViewById(R.id.homepage_trends_listview);
		mFansTrendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The offset by one assumes the XListView places one header row ahead of the data,
				// so list position 1 maps to mFansTrends index 0.
				FanDynamic fan = mFansTrends.get(position - 1);
				String fanID = fan.getId();
				Intent intent = new Intent(HomePageActivity.this, BlogReturnActivity.class);
				intent.putExtra("id", fanID);
				startActivity(intent);
				
			}
		});
		// The first load always asks for page 1; that is the case that builds the adapter and
		// enables load-more.
		mPage=1;
		try {
			getFansAll(mFansID,mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Sends one page request in the background and merges the result into mFansTrends on the UI
	 * thread. The page number also selects the work done: page 1 resets the list and installs the
	 * adapter, and any other page only appends. It throws only while building the URL, so network
	 * and parse errors never reach the caller.
	 */
	private void getFansAll(String id, final int page) throws Exception {
		// Clearing happens before the request is sent, so on a first load the list is empty until
		// the reply comes back.
		if(page==1)
			mFansTrends.clear();
		final URL url = new URL("http://api.example/Service.asmx/List_Blog");  
		// The stored "params" preference value is passed on unchanged as the u field of the form
		// body.
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Page and user are the only values that change between calls; every other field is fixed.
		final String params = "I_p_1="+page+"&I_p_2=20&i_IsFun=0&i_IsHot=0&i_IsNew=0&i_User="+id+"&i_IsParnter=0&i_IsReplay=0&i_Sort=0&i_Key=&u=" + rsaParams; 

		// The network call runs in doInBackground, off the UI thread. The parsing and every view
		// update run in onPostExecute, on the UI thread.
		new AsyncTask<Void, Void, String>() {
			String txt; 
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, HomePageActivity.this); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// txt stays null if the request throws, so onPostExecute then receives null, and
				// parsing it lands in the catch block.
				return txt;
			}
			@Override  
            protected void onPostExecute(String result) {
				// Set to 0 before parsing so that a failed parse leaves it at 0, the value the
				// visibility check below tests for.
				int ip3 = 0;
				try {					
					// Expects a JSON array whose first object holds the post list under I_List and
					// the integer I_p_3.
					JSONArray array = new JSONArray(result);
					JSONObject jsonObject = array.getJSONObject(0);
					JSONArray jsonArray = jsonObject.getJSONArray("I_List");
					ip3 = jsonObject.getInt("I_p_3");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
 
						String id = json.getString("id");
						String i_content = json.getString("i_content");
						// Copies every picture's i_p string into a local array; only the first
						// eight are kept as separate slots below.
						JSONArray pics = json.getJSONArray("i_pic");
						String[] i_pic = new String[pics.length()];
						for(int m = 0 ; m < pics.length() ; m++){
							JSONObject jsonPic = pics.getJSONObject(m);
							i_pic[m] = jsonPic.getString("i_p");
						}
						String i_zan = json.getString("i_zan");
						String i_replay_num = json.getString("i_replay_num");
						String i_replay_partner_num = json.getString("i_replay_partner_num");
						String i_otime = json.getString("i_otime");
						String baby_id = json.getString("baby_id");
						String baby_name = json.getString("baby_name");
						String baby_month = json.getString("baby_month"); 
						// Only the first baby_face entry is read, so a post with an empty
						// baby_face array throws and ends parsing for the rest of the page.
						JSONArray array2 = json.getJSONArray("baby_face");
						JSONObject jsonObject2 = array2.getJSONObject(0);
						String baby_face = jsonObject2.getString("i_p");
						FanDynamic mFanDynamic = new FanDynamic();
						mFanDynamic.setId(id);
						mFanDynamic.setContent(i_content);
						// The full picture list comes from HttpTool.getBigPicList and is what the
						// photo viewer receives; the eight single slots below feed only the
						// thumbnails.
						mFanDynamic.setPic(HttpTool.getBigPicList(json, "i_pic", "i_p"));
						// Slots past the picture count get an empty string. Example: with 3
						// pictures, pic1 to pic3 hold URLs and pic4 to pic8 hold "".
						mFanDynamic.setPic1(i_pic.length>0?i_pic[0]:"");
						mFanDynamic.setPic2(i_pic.length>1?i_pic[1]:"");
						mFanDynamic.setPic3(i_pic.length>2?i_pic[2]:"");
						mFanDynamic.setPic4(i_pic.length>3?i_pic[3]:"");
						mFanDynamic.setPic5(i_pic.length>4?i_pic[4]:"");
						mFanDynamic.setPic6(i_pic.length>5?i_pic[5]:"");
						mFanDynamic.setPic7(i_pic.length>6?i_pic[6]:"");
						mFanDynamic.setPic8(i_pic.length>7?i_pic[7]:"");
						mFanDynamic.setZan(i_zan);
						mFanDynamic.setReplayNum(i_replay_num);
						mFanDynamic.setReplayPartnerNum(i_replay_partner_num);
						mFanDynamic.setOtime(i_otime);
						mFanDynamic.setBabyId(baby_id);
						mFanDynamic.setBabyName(baby_name);
						mFanDynamic.setBabyFace(baby_face);
						mFanDynamic.setBabyMonth(baby_month);
						mFanDynamic.setZanImageID(R.drawable.good);
						// Only the first record of page 1 gets VISIBLE; the adapter uses this flag
						// to show the in-row title layout on that single row.
						if(page==1){
							mFanDynamic.setIsShow(i==0?View.VISIBLE:View.GONE);
						}else
						{
							mFanDynamic.setIsShow(View.GONE);
						}

						mFansTrends.add(mFanDynamic);
						
						// Runs for every record, so the header ends up showing the name, month and
						// face of the last post parsed.
						fanshome_titlename_tex.setText(mFanDynamic.getBabyName() != null ? mFanDynamic.getBabyName() : "");
						fanshome_titlemonth_tex.setText(mFanDynamic.getBabyMonth() != null ? mFanDynamic.getBabyMonth() : "");
						fanshome_titletel_tex.setText("");  
						universalimageloader.displayImage(mFanDynamic.getBabyFace(), fanshome_titlepic_image,
								ImageloaderTool.getFadeOptions(R.drawable.jiazai2,
										R.drawable.jiazai2,
										R.drawable.jiazai2));
					}
					
					// The adapter and load-more are set up only on page 1; later pages reuse the
					// same adapter and only notify it.
					if(page==1){
						mAdapter = new MyAdapter();
						mFansTrendsListView.setAdapter(mAdapter);
						mFansTrendsListView.setPullLoadEnable(true);
						mFansTrendsListView.setPullRefreshEnable(false);
						mFansTrendsListView.setXListViewListener(HomePageActivity.this);
					}
					// For a page other than 1 that arrives before page 1 has succeeded, mAdapter
					// is still null; the exception lands in the catch below.
					mAdapter.notifyDataSetChanged();
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The layout is made visible only on a first-page load whose I_p_3 is 0, which
				// includes the case where parsing failed.
				if ((ip3 == 0)&&(page==1))
					mLayout.setVisibility(View.VISIBLE);
				// Called on every outcome, success or failure, so the load-more footer never stays
				// in its loading state.
				mFansTrendsListView.stopLoadMore();
			}
		}.execute();

	}
	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView mBackImageView;
		private TextView name;
		private TextView month;
		private TextView tel;
		private ImageView mBabyFace;
		private RelativeLayout mTitleLayout;
		
		private ImageView showImageView1;
		private ImageView showImageView2;
		private ImageView showImageView3;
		private ImageView showImageView4;
		private ImageView showImageView5;
		private ImageView showImageView6;
		private ImageView showImageView7;
		private ImageView showImageView8;
		private ImageView mPicImage; 
		private List<String> urls;
		
		private TextView mBabyname;
		private TextView mPinglun;
		private TextView mTime;
		private TextView mPinglungeshu;
		private TextView mDianzan;
		private ImageView zanImageView;
		private ImageView huifuImageView;
	}
	/**
	 * Renders mFansTrends by index; getItemId returns the position itself.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Collects the thumbnail views of every row inflated so far, so that they can be resized
		 * in one loop.
		 */
		private List<ImageView> mShowImageViews = new ArrayList<ImageView>();
		@Override  
		public int getCount() {
			return mFansTrends.size();
		} 

		@Override
		public Object getItem(int position) {
			return mFansTrends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row, then rebinds every value and every click listener from the
		 * record at this position. Listeners are replaced on each bind, so a recycled row always
		 * acts on its current record.
		 */
		@Override
		public View getView(final int position, View conView, ViewGroup group) {
			ViewHolder vh;
			// A null conView means a new row, so the views are looked up and sized once and the
			// holder is stored as the row's tag.
			if (conView == null) {
				conView = getLayoutInflater().inflate(R.layout.listview_blog_return_item, group, false);
				vh = new ViewHolder();
				vh.urls = new ArrayList<String>();
				
				vh.mBackImageView = (ImageView) conView.findViewById(R.id.fanstrends_back_image);
				vh.mBackImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				vh.name = (TextView) conView.findViewById(R.id.fanstrends_titlename_tex);
				vh.month = (TextView) conView.findViewById(R.id.fanstrends_titlemonth_tex);
				vh.tel = (TextView) conView.findViewById(R.id.fanstrends_titletel_tex);
				vh.mBabyFace = (ImageView) conView.findViewById(R.id.fanstrends_titlepic_image);
				vh.mTitleLayout = (RelativeLayout) conView.findViewById(R.id.homepage_title_layout);
				vh.showImageView1 = (ImageView) conView.findViewById(R.id.fanstrends_show_1_imageview);
				vh.showImageView2 = (ImageView) conView.findViewById(R.id.fanstrends_show_2_imageview);
				vh.showImageView3 = (ImageView) conView.findViewById(R.id.fanstrends_show_3_imageview);
				vh.showImageView4 = (ImageView) conView.findViewById(R.id.fanstrends_show_4_imageview);
				vh.showImageView5 = (ImageView) conView.findViewById(R.id.fanstrends_show_5_imageview);
				vh.showImageView6 = (ImageView) conView.findViewById(R.id.fanstrends_show_6_imageview);
				vh.showImageView7 = (ImageView) conView.findViewById(R.id.fanstrends_show_7_imageview);
				vh.showImageView8 = (ImageView) conView.findViewById(R.id.fanstrends_show_8_imageview);
				vh.mPicImage = (ImageView) conView.findViewById(R.id.fanstrends_pic_image);
				
					
				vh.mBabyname = (TextView) conView.findViewById(R.id.fanstrends_babyname_text);
				vh.mPinglun = (TextView) conView.findViewById(R.id.fanstrends_pinglun_text);
				vh.mTime = (TextView) conView.findViewById(R.id.fanstrends_time);
				vh.mPinglungeshu = (TextView) conView.findViewById(R.id.fanstrends_pinglungeshu);
				vh.mDianzan = (TextView) conView.findViewById(R.id.fanstrends_dianzan);
				vh.zanImageView = (ImageView) conView.findViewById(R.id.fanstrends_dianzan_below_imageview);
				vh.huifuImageView = (ImageView) conView.findViewById(R.id.fanstrends_huifu_below_imageview);
				
				mShowImageViews.add(vh.showImageView1);
				mShowImageViews.add(vh.showImageView2);
				mShowImageViews.add(vh.showImageView3);
				mShowImageViews.add(vh.showImageView4);
				mShowImageViews.add(vh.showImageView5);
				mShowImageViews.add(vh.showImageView6);
				mShowImageViews.add(vh.showImageView7);
				mShowImageViews.add(vh.showImageView8);
				//获得屏幕宽度
				WindowManager wm = getWindowManager(); 
		        // Divides the screen width by three. Example: on a 1080-pixel screen mWidth is
		        // 360, so each thumbnail becomes a 348-pixel square.
		        int mWidth = wm.getDefaultDisplay().getWidth()/3; 
		        for (ImageView value : mShowImageViews) {
		        	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) value.getLayoutParams();
		        	// 取控件当前的布局参数  
		        	linearParams.height = mWidth - 12;// 控件的高强制设成三分之一屏宽减12  
		        	linearParams.width = mWidth - 12;// 控件的宽强制设成三分之一屏宽减12  
		        	value.setLayoutParams(linearParams);// 使设置好的布局参数应用到控件
				}
		        
				// The tag is the only link between a recycled row and its holder; the else branch
				// depends on it.
				conView.setTag(vh);
			} else {
				vh = (ViewHolder) conView.getTag();
			}

			// Final so that the click handlers below capture this row's record and not a later
			// one.
			final FanDynamic mFanDynamic = mFansTrends.get(position);
			vh.name.setText(mFanDynamic.getBabyName());
			vh.month.setText(mFanDynamic.getBabyMonth()!=null?mFanDynamic.getBabyMonth():"");
			universalimageloader.displayImage(mFanDynamic.getBabyFace(),
					vh.mBabyFace, 
					ImageloaderTool.getFadeOptions(
							R.drawable.jiazai2,
							R.drawable.jiazai2,
							R.drawable.jiazai2));
			vh.tel.setText("");

			vh.mBabyname.setText(mFanDynamic.getBabyName());
			vh.mPinglun.setText(mFanDynamic.getContent());
			vh.mTime.setText(mFanDynamic.getOtime());
			vh.mPinglungeshu.setText(mFanDynamic.getReplayNum());
			vh.mDianzan.setText(mFanDynamic.getZan());
			vh.mDianzan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The test compares references; the slots filled by the loader hold the "" literal, so
			// empty slots resolve to GONE.
			vh.showImageView1.setVisibility(mFanDynamic.getPic1()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView2.setVisibility(mFanDynamic.getPic2()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView3.setVisibility(mFanDynamic.getPic3()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView4.setVisibility(mFanDynamic.getPic4()!=""?View.VISIBLE:View.GONE);
			vh.showImageView5.setVisibility(mFanDynamic.getPic5()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView6.setVisibility(mFanDynamic.getPic6()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView7.setVisibility(mFanDynamic.getPic7()!="" ? View.VISIBLE : View.GONE);
			vh.showImageView8.setVisibility(mFanDynamic.getPic8()!="" ? View.VISIBLE : View.GONE);
			
			// All eight handlers follow one pattern: they pass the whole picture list and their
			// own index (0 to 7) to ShowPhotoActivity as a serialized PhotoList.
			vh.showImageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoList list = new PhotoList();
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(0);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(1);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(2);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(3);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(4);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(5);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(6);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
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
					list.setPhotoList(mFanDynamic.getPic());
					list.setPosition(7);
					Intent intent = new Intent(HomePageActivity.this, ShowPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
				
				
			// The large picture view is loaded with the baby face URL, not with a post picture.
			universalimageloader.displayImage(mFanDynamic.getBabyFace(), vh.mPicImage, ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic1(), 	vh.showImageView1, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic2(), 	vh.showImageView2, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic3(), 	vh.showImageView3, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic4(), 	vh.showImageView4, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic5(), 	vh.showImageView5, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic6(), 	vh.showImageView6, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic7(), 	vh.showImageView7, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
			universalimageloader.displayImage(mFanDynamic.getPic8(), 	vh.showImageView8, 	ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2, R.drawable.jiazai2));
				
			// Shows this row's title layout only for the record flagged VISIBLE when page 1 was
			// parsed.
			vh.mTitleLayout.setVisibility(mFanDynamic.getIsShow());
			
			// The like icon and its enabled state both come from the stored drawable id, so a like
			// already made stays shown after the row is rebound.
			vh.zanImageView.setBackgroundDrawable(getResources().getDrawable(mFanDynamic.getZanImageID()));
			vh.zanImageView.setEnabled(mFanDynamic.getZanImageID() == R.drawable.good);
			// Final copy so that the async callback can update this row's views directly without
			// waiting for a full rebind.
			final ViewHolder holder = vh;
			vh.zanImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the stored params and the post id to the like endpoint on a background
					// task.
					String rsaParams = SharedPrefrencesTool.getString(HomePageActivity.this, "params");
					final String params = "u="+rsaParams+"&i_id=" + mFanDynamic.getId();
					new AsyncTask<Void, Void, String>() {
						String txt;
						@Override
						protected String doInBackground(Void... arg0) {
							URL url = null;
							try {
								url = new URL("http://api.example/Service.asmx/Mod_Blog_Zan");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								txt = HttpTool.loginPost(url, params, HomePageActivity.this); 
							} catch (Exception e) {
								e.printStackTrace();
							}
							return txt;
						}
						@Override
						protected void onPostExecute(String result) {
							try {
								
								JSONArray array = new JSONArray(result);
								JSONObject jsonObject = array.getJSONObject(0);
								String msg = jsonObject.getString("msg");
								// Only this exact msg value counts as success; any other reply
								// returns early and leaves the record unchanged.
								if(msg.equals("Mod_Blog_Zan"))
									Toast.makeText(HomePageActivity.this, "谢谢支持", Toast.LENGTH_SHORT).show();
								else
									return;
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// Adds one to the stored count. Example: a zan of "5" becomes "6". A
							// non-numeric zan string throws here.
							int zans = Integer.parseInt(mFanDynamic.getZan()) + 1;
							mFanDynamic.setZan(""+zans);
							mFanDynamic.setZanImageID(R.drawable.good_press);
							holder.mDianzan.setText(""+zans);
							holder.zanImageView.setEnabled(false);
							// Marking the record good_press and notifying the adapter makes every
							// later bind draw the icon pressed and disabled.
							mListener.notifyListView();
						}
					}.execute();
				}
			});
			// Captured for the comment-text listener; tapping the text and tapping the row both
			// open BlogReturnActivity with the "id" extra.
			final String fanID = mFanDynamic.getId();
			vh.mPinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomePageActivity.this, BlogReturnActivity.class);
					intent.putExtra("id", fanID);
					startActivity(intent);
				}
			});
			
			conView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fanID = mFanDynamic.getId();
					Intent intent = new Intent(HomePageActivity.this, BlogReturnActivity.class);
					intent.putExtra("id", fanID);
					startActivity(intent);
				}
			});
			// Opens AddReturnActivity with the post id under "ID" and expects a result tagged with
			// Constant.BLOG_RETURN_REQUEST_CODE.
			vh.huifuImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomePageActivity.this, AddReturnActivity.class);
					intent.putExtra("ID", mFanDynamic.getId());
					startActivityForResult(intent, Constant.BLOG_RETURN_REQUEST_CODE);
				}
			});
			return conView;
		}
	}
	 /**
	  * Clears the image loader cache when the screen is destroyed.
	  */
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			ImageloaderTool.clearCache();
	 }
	 
	/**
	 * Does nothing; pull-to-refresh is turned off once page 1 arrives, so this callback is not
	 * expected to fire.
	 */
	@Override
	public void onRefresh() {  
	}

	/**
	 * Called by XListView when the user pulls up for more rows.
	 */
	@Override
	public void onLoadMore() { 
		// The counter goes up before the request is sent, so it moves to the next page even when
		// that fetch fails.
		mPage = mPage +1;
		try {
			getFansAll(mFansID,mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
