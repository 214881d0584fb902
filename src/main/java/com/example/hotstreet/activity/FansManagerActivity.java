/*
 * Shows two lists of fans: a short "new fans" list in a plain ListView and a paged "all fans" list
 * in an XListView that can be filtered by month-age range. Each list is fetched by an AsyncTask
 * that posts form parameters through HttpTool.loginPost in the background, then parses the JSON
 * reply and binds the adapters on the UI thread in onPostExecute. The shared field page and the
 * range label in mFansAllTextView together decide whether a reply replaces the all-fans list or is
 * appended to it. The action sheet resets page to 1, and onLoadMore later reads the label back to
 * request the next page of the same range.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.Fans;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.SetSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the XListView can call onLoadMore when the user pulls up; the
 * listener is registered only after the first page of the all-fans list arrives.
 */
public class FansManagerActivity extends Activity implements IXListViewListener {

	private TextView mFansNumTextView, mNewFansTextView,
			mFansAllTextView;
	private ListView mFansListView;
	private XListView mXListView;
	/**
	 * mNewFansList backs FansListAdapter and mFansAllList backs FansALLAdapter; both stay null
	 * until their first reply, so the adapters are created only after the lists are assigned.
	 */
	private List<Fans> mNewFansList,mFansAllList;
	private FansListAdapter mFansListAdapter;
	private FansALLAdapter mFansAllAdapter;
	/**
	 * Shown instead of the all-fans list when the server reports a total of "0".
	 */
	private ImageView nobabyImageView;//暂无宝宝展示
	private ImageLoader universalimageloader;
	/**
	 * Number of the next all-fans page to request. It is 0 until onCreate sets it to 1, and every
	 * all-fans reply increments it, whether or not parsing succeeded.
	 */
	private int page=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_manager);
		
		nobabyImageView=(ImageView)findViewById(R.id.fansmanager_nobaby_image);
		// The empty-state picture is decoded from the app's assets instead of a drawable; if
		// opening fails, the stack trace is printed and decoding goes ahead with a null stream.
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("nodata1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp=BitmapFactory.decodeStream(is);
		nobabyImageView.setImageBitmap(bmp);
		mFansNumTextView = (TextView) findViewById(R.id.fansmanager_fansnum_text);
		mNewFansTextView = (TextView) findViewById(R.id.fansmanager_newfans_text);
		universalimageloader = ImageloaderTool.initImageLoader(FansManagerActivity.this);
		mFansListView = (ListView) findViewById(R.id.fansmanager_newfans_listview);
		mXListView = (XListView) findViewById(R.id.fansmanager_fansall_listview);
		mFansAllTextView=(TextView) findViewById(R.id.fansmanager_fansall_text);
		//点击事件
		mXListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Subtracts one so the first data row maps to index 0 of mFansAllList, since the
				// XListView has a row ahead of the data rows.
				Fans fans=mFansAllList.get(position-1);
				//到主页
				Intent intent=new Intent(FansManagerActivity.this,HomePageActivity.class);
				intent.putExtra("id", fans.getiD());
				startActivity(intent);
			}
		});
		// 返回界面
		findViewById(R.id.fansmanager_back_image).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		//切换时间段
		findViewById(R.id.fansmanager_switch_text).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
		// Each sheet item writes its label first and resets page to 1, so the reply replaces the
		// list rather than appending to it. For example, "7~12个月" sends I_p_1=1 with
		// i_month_begin=7 and i_month_end=12.
		new ActionSheetDialog(FansManagerActivity.this) 
		.builder() 
		.setCancelable(false) 
		.setCanceledOnTouchOutside(false)
		.addSheetItem("0~6个月", SheetItemColor.Blue, 
		new OnSheetItemClickListener() { 
				@Override 
				public void onClick(int which) {
					// The label text is also the filter state: onLoadMore matches it against the
					// same strings, so a change here must be repeated in that switch.
					mFansAllTextView.setText("0~6个月");
					page=1;
					try {
						getFansAll(0,6);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} 
		}) 
		.addSheetItem("7~12个月", SheetItemColor.Blue, 
				new OnSheetItemClickListener() { 
						@Override 
						public void onClick(int which) {
							mFansAllTextView.setText("7~12个月");
							page=1;
							try {
								getFansAll(7,12);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						} 
				}) 
				.addSheetItem("13~18个月", SheetItemColor.Blue, 
						new OnSheetItemClickListener() { 
								@Override 
								public void onClick(int which) {
									mFansAllTextView.setText("13~18个月");
									page=1;
									try {
										getFansAll(13,18);
									} catch (Exception e) {
										e.printStackTrace();
									} 
								} 
						}) 
						.addSheetItem("19~24个月", SheetItemColor.Blue, 
								new OnSheetItemClickListener() { 
										@Override 
										public void onClick(int which) {
											mFansAllTextView.setText("19~24个月");
											page=1;
											try {
												getFansAll(19,24);
											} catch (Exception e) {
												e.printStackTrace();
											} 
										} 
								})
								.addSheetItem("两岁以上", SheetItemColor.Blue, 
										new OnSheetItemClickListener() { 
												@Override 
												public void onClick(int which) {
													mFansAllTextView.setText("两岁以上");
													page=1;
													try {
														// 999 is used as an open upper bound for month age,
														// both here and for "所有宝宝".
														getFansAll(25,999);
													} catch (Exception e) {
														e.printStackTrace();
													} 
												} 
										})
										.addSheetItem("所有宝宝", SheetItemColor.Blue, 
												new OnSheetItemClickListener() { 
														@Override 
														public void onClick(int which) {
															mFansAllTextView.setText("所有宝宝");
															page=1;
															try {
																getFansAll(0,999);
															} catch (Exception e) {
																e.printStackTrace();
															} 
														} 
												}) 
		.show(); 

		}
	});
		// 载数
		try {
			// The new-fans request is independent of page and can finish before or after the
			// all-fans request started next.
			getFansNew();
		} catch (Exception e) {
			e.printStackTrace();
		} // 加载最新粉丝数据
		// Must be set before getFansAll, because the request uses page as I_p_1 and the reply
		// checks page==1 to build a fresh list.
		page=1;
		try {
			getFansAll(0,999);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mFansListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Unlike the XListView handler, no offset is applied, because this plain ListView
				// has no extra leading row.
				Fans fans=mNewFansList.get(position);
				//到主页
				Intent intent=new Intent(FansManagerActivity.this,HomePageActivity.class);
				intent.putExtra("id", fans.getiD());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image cache is cleared both here and in onStop, so avatars are downloaded again
		// after the activity returns to the foreground.
		ImageloaderTool.clearCache();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ImageloaderTool.clearCache();
	}
	// 最新粉丝
	private void getFansNew() throws Exception {
		// Requests the new-fans list and, in onPostExecute, fills mNewFansList and shows or hides
		// its heading.
		URL url = new URL("http://service.example/Service.asmx/List_Partner_Funs_New");
		String rsaParams = SharedPrefrencesTool.getString(
				FansManagerActivity.this, "params");
		// Fixed parameters: I_p_1=1, I_p_2=3 and i_day=5, plus the stored "params" preference
		// value sent as u.
		final String params = "I_p_1=" + 1 + "&I_p_2=" + 3 + "&i_day=" + 5
				+ "&u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// On any exception the stack trace is printed and txt stays null, so
					// onPostExecute gets null and the JSON parse throws into the catch that shows
					// the failure toast.
					txt = HttpTool.loginPost(url, params,
							FansManagerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("", ""+result);
				int ip3=0;
				List<Fans> list = new ArrayList<Fans>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					// I_p_3 is read before the msg check, so a reply with the wrong msg but a
					// non-zero I_p_3 still keeps the heading visible.
					ip3=jsonObject.getInt("I_p_3");
					String msg = jsonObject.getString("msg");
					if (msg.equals("List_Partner_Funs_New")) {
						JSONArray I_List = jsonObject.getJSONArray("I_List");
						for (int i = 0; i < I_List.length(); i++) {
							JSONObject newFans = I_List.getJSONObject(i);
							Fans fans = new Fans();
							String id = newFans.getString("id");
							fans.setiD(id);
							
							String name = newFans.getString("i_name");
							fans.setName(name);
							
							String tel = newFans.getString("i_tel");
							fans.setAccount(tel);
							
							String month = newFans.getString("i_month");
							fans.setMoonAge(month);
							
							String[] faces = HttpTool.getPicArrays(newFans,
									"i_face", "i_p");
							fans.setHead(faces != null && faces.length > 0 ? faces[0]
									: "");
							list.add(fans);
						}
					} else {
						Toast.makeText(FansManagerActivity.this,"网络加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FansManagerActivity.this,"网络加载失败",
							Toast.LENGTH_SHORT).show();
				}
				// ip3 keeps its initial 0 when parsing fails, so a failed request hides the
				// new-fans heading as well.
				if(ip3==0){
					mNewFansTextView.setVisibility(View.GONE);//最新粉丝不显示
					Log.e("", "ip3"+ip3);
				}
				// A new adapter is set on every reply, and the list view's height is recalculated
				// afterwards through SetSize.
				mNewFansList = list;
				mFansListAdapter = new FansListAdapter();
				mFansListView.setAdapter(mFansListAdapter);
				mFansListAdapter.notifyDataSetChanged();
				SetSize.setListViewHeight(mFansListView);
			}
		}.execute();
	}

	// 宝宝们
	private void getFansAll(int begin,int end) throws Exception {
		URL url = new URL("http://service.example/Service.asmx/List_Partner_Funs");
		String rsaParams = SharedPrefrencesTool.getString(
				FansManagerActivity.this, "params");
		// The page size is fixed at 20. For example, the second page of "13~18个月" sends
		// I_p_1=2&I_p_2=20&i_month_begin=13&i_month_end=18.
		final String params = "I_p_1=" + page + "&I_p_2=" + 20 + "&i_month_begin=" + begin + "&i_month_end=" + end
			+ "&u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,
							FansManagerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				String num="";
				List<Fans> list = new ArrayList<Fans>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String msg = jsonObject.getString("msg");
					if (msg.equals("List_Partner_Funs")) {
						// num is filled only when msg matches, so after a failed first page it
						// stays "" and the heading reads "共名宝宝".
						num=jsonObject.getString("I_p_3");
						Log.e("", "返回数据NUM"+num);
						Log.e("", "返回数据"+result);
						JSONArray I_List = jsonObject.getJSONArray("I_List");
						for (int i = 0; i < I_List.length(); i++) {
							JSONObject newFans = I_List.getJSONObject(i);
							Fans fans = new Fans();
							String id = newFans.getString("id");
							fans.setiD(id);
							
							String name = newFans.getString("i_name");
							fans.setName(name);
							
							String tel = newFans.getString("i_tel");
							fans.setAccount(tel);
							
							String month = newFans.getString("i_month");
							fans.setMoonAge(month);
							
							String[] faces = HttpTool.getPicArrays(newFans,
									"i_face", "i_p");
							fans.setHead(faces != null && faces.length > 0 ? faces[0]
									: "");
							// On page 1, items collect in a local list that replaces mFansAllList
							// below. On later pages they are appended straight to mFansAllList,
							// which the existing adapter reads.
							if(page==1){//第一次加载刷新
								list.add(fans);
							}else{//第一次加载完成，加载更多
								mFansAllList.add(fans);
							}
						}
					} else {
						Toast.makeText(FansManagerActivity.this,"网络加载失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FansManagerActivity.this,"网络加载失败",Toast.LENGTH_SHORT).show();
				}
				// The first page rebuilds the adapter and only then turns on pull-to-load, turns
				// off pull-to-refresh and registers this activity as listener. Later pages only
				// notify the adapter and end the XListView's loading state.
				if(page==1){
					mFansNumTextView.setText("共"+num+"名宝宝");
					mFansAllList = list;
					mFansAllAdapter = new FansALLAdapter();
					mXListView.setAdapter(mFansAllAdapter);
					mFansAllAdapter.notifyDataSetChanged();
					SetSize.setListViewHeight(mXListView);
					//上拉加载实现
					mXListView.setPullLoadEnable(true);
					mXListView.setPullRefreshEnable(false);
					mXListView.setXListViewListener(FansManagerActivity.this);
				}else{
					mFansAllAdapter.notifyDataSetChanged();
					SetSize.setListViewHeight(mXListView);
					mXListView.stopLoadMore();
				}
				//没有宝宝显示
				if(page==1){
					// Only the exact string "0" shows the empty image; an empty num after a
					// failure still shows the list, which may have no rows.
					if(num.equals("0")){
						nobabyImageView.setVisibility(View.VISIBLE);
						mXListView.setVisibility(View.GONE);
					}else{
						mXListView.setVisibility(View.VISIBLE);
						nobabyImageView.setVisibility(View.GONE);
					}
				}
				// Advanced after every reply, so the next onLoadMore asks for the following page
				// even if this one failed.
				page++;
			}
		}.execute();
	}

	// 适配器
	class FansListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNewFansList.size();
		}

		@Override
		public Object getItem(int positon) {
			return mNewFansList.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View conview, ViewGroup group) {
			final FansViewHolder vh;
			// Row views are inflated once and reused; the FansViewHolder kept in the tag saves
			// repeated findViewById calls.
			if (conview == null) {
				conview = getLayoutInflater().inflate(
						R.layout.listview_fans_item, group, false);
				vh = new FansViewHolder();
				vh.mNanmeTextView = (TextView) conview
						.findViewById(R.id.fans_item_name_text);
				vh.mMoonAgeTextView = (TextView) conview
						.findViewById(R.id.fans_item_moonage_text);
				vh.mHeadImageView = (ImageView) conview
						.findViewById(R.id.fans_item_head_image);
				vh.mPhoneImageView = (ImageView) conview
						.findViewById(R.id.fans_item_phone_image);
				conview.setTag(vh);
			} else {
				vh = (FansViewHolder) conview.getTag();
			}
			Fans fans = mNewFansList.get(position);
			// The same default avatar drawable is passed for all three image-loader options, so
			// loading, empty and failed heads look alike.
			universalimageloader.displayImage(fans.getHead(), vh.mHeadImageView,
					ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren,
							R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			vh.mMoonAgeTextView.setText(fans.getMoonAge());
			vh.mNanmeTextView.setText(fans.getName());

			// 打电话事件处理
			vh.mPhoneImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					new AlertDialog(FansManagerActivity.this).builder()
							.setTitle("是否拨打电话:")
							.setMsg(mNewFansList.get(position).getAccount().toString())
							.setPositiveButton("确认", new OnClickListener() {
								@Override
								public void onClick(View v) {
									String account=mNewFansList.get(position).getAccount();
									// ACTION_CALL starts the call directly, using the account
									// string as the tel: number.
									Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+account));
									startActivity(intent);
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			});
			return conview;
		}
	}

	/**
	 * Shared by both adapters, since both inflate the same row layout.
	 */
	class FansViewHolder {
		TextView mNanmeTextView;
		TextView mMoonAgeTextView;
		ImageView mHeadImageView;
		ImageView mPhoneImageView;
	}

	// 底部列表
	class FansALLAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFansAllList.size();
		}

		@Override
		public Object getItem(int positon) {
			return mFansAllList.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View conview, ViewGroup group) {
			final FansViewHolder vh;
			if (conview == null) {
				conview = getLayoutInflater().inflate(
						R.layout.listview_fans_item, group, false);
				vh = new FansViewHolder();
				vh.mNanmeTextView = (TextView) conview
						.findViewById(R.id.fans_item_name_text);
				vh.mMoonAgeTextView = (TextView) conview
						.findViewById(R.id.fans_item_moonage_text);
				vh.mHeadImageView = (ImageView) conview
						.findViewById(R.id.fans_item_head_image);
				vh.mPhoneImageView = (ImageView) conview
						.findViewById(R.id.fans_item_phone_image);
				conview.setTag(vh);
			} else {
				vh = (FansViewHolder) conview.getTag();
			}
			Fans fans = mFansAllList.get(position);
			universalimageloader.displayImage(fans.getHead(), vh.mHeadImageView,
					ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren,
							R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			vh.mMoonAgeTextView.setText(fans.getMoonAge());
			vh.mNanmeTextView.setText(fans.getName());
			vh.mPhoneImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					new AlertDialog(FansManagerActivity.this).builder()
							.setTitle("是否拨打电话:")
							.setMsg(mFansAllList.get(position).getAccount().toString())
							.setPositiveButton("确认", new OnClickListener() {
								@Override
								public void onClick(View v) {
									String account=mFansAllList.get(position).getAccount();
									Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+account));
									startActivity(intent);
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			});
			return conview;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		int begin=0;
		int end=0;
		// Turns the visible range label back into the month bounds used by the action sheet. The
		// request reuses the current page, so "两岁以上" after two loaded pages asks for page 3 of 25
		// to 999.
		String str=mFansAllTextView.getText().toString();
		
		switch (str) {
		case "19~24个月":
			begin=19;
			end=24;
			break;
		case "0~6个月":
			begin=0;
			end=6;
			break;
			
		case "两岁以上":
			begin=25;
			end=999;
			break;
		case "所有宝宝":
			begin=0;
			end=999;
			break;
		case "7~12个月":
			begin=7;
			end=12;
			break;
		case "13~18个月":
			begin=13;
			end=18;
			break;

		// An unmatched label leaves begin and end at 0, so the request asks for month age 0 only.
		default:
			break;
		}
		try {
			getFansAll(begin,end);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
