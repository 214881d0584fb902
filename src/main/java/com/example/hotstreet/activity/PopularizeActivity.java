/*
 * Shows a paged list of entries fetched from a web service, each with a title, a time and a face
 * image, and lets the user open details, add entries or delete them, depending on a stored sort
 * value. onCreate wires the XListView to MyAdapter, which reads the shared popularizes list, and
 * then requests page 1. onLoadMore increments mPage and requests the next page, appending to the
 * same list. Each network call runs in an AsyncTask whose onPostExecute changes popularizes and
 * notifies the adapter on the UI thread. A no-data image replaces the list when the server reports
 * a zero total, and the bottom buttons and back key lead to other activities.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Popularize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularizeActivity extends Activity implements XListView.IXListViewListener{
	//listview内容元素
	private XListView mXListView;
	private ImageLoader universalimageloader;
	/**
	 * Read once in onCreate; "2" and "1" choose which item click handler is installed, and any
	 * other value leaves rows without one.
	 */
	private String i_sort;
	private MyAdapter myAdapter;
	/**
	 * Single backing list for the adapter: each loaded page is appended to it, and a successful
	 * delete removes one element, so adapter positions index it directly.
	 */
	private List<Popularize> popularizes;
	private ImageView  mNoDataImageView;
	/**
	 * One-based page number sent as I_p_1; it is incremented before every load-more request.
	 */
	private int mPage=1;
	private List<ImageView> mButtonList = new ArrayList<ImageView>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize);
		universalimageloader=ImageloaderTool.initImageLoader(this);
		i_sort=SharedPrefrencesTool.getString(this, "SORT_KEY");
		//xlistview
		mXListView=(XListView)findViewById(R.id.popularize_list_listview);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		popularizes = new ArrayList<Popularize>();
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		//无数据是显示
		mNoDataImageView=(ImageView)findViewById(R.id.popularize_nodata_imageview);
		// If the asset cannot be opened, the failure is only logged and decodeStream then receives
		// a null stream.
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("nodata3.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeStream(is);
		mNoDataImageView.setImageBitmap(bmp);
		//添加布局
		LinearLayout layout=(LinearLayout)findViewById(R.id.tuiguagn_add_layout);
		// With "2" the add layout is hidden and the action sheet offers only viewing details.
		if (i_sort.equals("2")) {
			layout.setVisibility(View.GONE);
			mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list's first position is its header row, so position 1 maps to
					// popularizes index 0.
					final int popuposition = position-1;
					final String popularizesid= popularizes.get(popuposition).getId();
					new ActionSheetDialog(PopularizeActivity.this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看信息", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent =new Intent(PopularizeActivity.this, PopularizeDatailsActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					}) .show();
				}
			});
		}else if (i_sort.equals("1")) {
			// With "1" the add layout stays visible and the sheet offers both viewing and
			// deleting.
			mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final int popuposition = position-1;
					final String popularizesid= popularizes.get(popuposition).getId();
					new ActionSheetDialog(PopularizeActivity.this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看信息", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent =new Intent(PopularizeActivity.this, PopularizeDatailsActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					})
					.addSheetItem("删除信息", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							try {
								// Passes the list index, not the id; deletePopu reads the id again
								// and later removes that same index.
								deletePopu(popuposition);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.show();
				}
			});


		}
		// Opens AddPopuActivity with request code 200.
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(PopularizeActivity.this, AddPopuActivity.class);
				startActivityForResult(intent, 200);

			}

		});
		//底部按钮
		mButtonList.add((ImageView) findViewById(R.id.popularize_btn1));
		mButtonList.add((ImageView) findViewById(R.id.popularize_btn2));
		mButtonList.add((ImageView) findViewById(R.id.popularize_btn3));
		mButtonList.add((ImageView) findViewById(R.id.popularize_btn4));
		// The bound of 4 matches the four buttons added just above; all of them share one
		// listener.
		for (int j = 0; j < 4; j++) {
			mButtonList.get(j).setOnClickListener(mButtonClickListener);
		}
		mPage=1;
		try {
			getPopuList(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the entry id together with the stored params value, and removes the row only when the
	 * server's reply names the delete endpoint.
	 */
	private void deletePopu(final int positon) throws Exception{
		String popuID=popularizes.get(positon).getId();
		final URL url = new URL("http://service.example/Service.asmx/PartnerActive_Del");
		String rsaParams=SharedPrefrencesTool.getString(this, "params");
		final String params ="i_id="+popuID+"&u="+rsaParams;
		new AsyncTask<Void, Void, String>() {
			private String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, PopularizeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// txt stays null when the post fails; parsing in onPostExecute then throws, msg
				// stays empty and nothing is removed.
				return txt;
			}
			protected void onPostExecute(String result) {
				String msg = "";
				try {
					msg = (new JSONArray(result)).getJSONObject(0).getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("", "删除推广信息"+result);
				// For example, a reply of [{"msg":"PartnerActive_Del"}] removes the row at positon
				// and shows the success toast; any other msg leaves the list unchanged.
				if ("PartnerActive_Del".equals(msg)) {
					popularizes.remove(positon);
					myAdapter.notifyDataSetChanged();
					Toast.makeText(PopularizeActivity.this, "信息删除成功", Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}
	/**
	 * Requests one page of entries, with the page size fixed at 20, and appends the parsed entries
	 * to popularizes.
	 */
	private void getPopuList(final int page) throws Exception {
		final URL url = new URL("http://service.example/Service.asmx/List_Partner_Active");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// For page 2 this builds "I_p_1=2&I_p_2=20&u=" followed by the stored params value.
		final String params = "I_p_1="+page+"&I_p_2=20&u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
	
			private String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params, PopularizeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			protected void onPostExecute(String result) {
				int dataCount=0;
				try {
					JSONObject jsonObject=(new JSONArray(result)).getJSONObject(0);
					// dataCount stays 0 if the reply cannot be parsed, which also leads to the
					// no-data image being shown below.
					dataCount=jsonObject.getInt("I_p_3");
					JSONArray popuList=jsonObject.getJSONArray("I_List");
					// Entries are appended rather than replacing the list, so repeated pages
					// accumulate.
					for (int i = 0; i < popuList.length(); i++) {
						Popularize popularize = new Popularize();
						JSONObject popuJsonObject = popuList.getJSONObject(i);
						String id = popuJsonObject.getString("id");
						String title = popuJsonObject.getString("i_name");
						String time = popuJsonObject.getString("i_otime");
						// Only the first element of i_face is used, and every "1_" in its i_p
						// value is removed; for example "a1_b.jpg" becomes "ab.jpg". An empty
						// array leaves face as an empty string.
						JSONArray array=popuJsonObject.getJSONArray("i_face");
						String face="";
						if (array.length()>0) {
							face = array.getJSONObject(0)
									.getString("i_p").replaceAll("1_", "");
						}
						if (face==null) {
							face="";
						}
						popularize.setFace(face);
						popularize.setId(id);
						popularize.setTitle(title);
						popularize.setTime(time);
						popularizes.add(popularize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Visibility is decided by the server's total count, not by how many rows the list
				// holds.
				if (dataCount==0) {
					mNoDataImageView.setVisibility(View.VISIBLE);
					mXListView.setVisibility(View.GONE);
				}else {
					mNoDataImageView.setVisibility(View.GONE);
					mXListView.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				// Runs after both success and failure, so the load-more footer is always reset.
				mXListView.stopLoadMore();
			}

		}.execute();
	}

	
	
	/**
	 * Reads popularizes directly, so its count and rows change as soon as that list does; the item
	 * id is simply the position.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return popularizes.size();
		}

		@Override
		public Object getItem(int position) {
			return popularizes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// New rows are inflated and sized once; recycled rows reuse the holder stored in their
			// tag.
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listview_popularize_list_item, parent, false);
				vh.mTitleTextView=(TextView)convertView.findViewById(R.id.populist_title_tx);
				vh.mFaceImageView=(ImageView)convertView.findViewById(R.id.populist_face_image);
				vh.mTimeTextView=(TextView)convertView.findViewById(R.id.populist_time_tx);
				vh.mLayout=(RelativeLayout)convertView.findViewById(R.id.populist_face_layout);
				WindowManager wm = getWindowManager(); 
				int mWidth = wm.getDefaultDisplay().getWidth(); 
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) vh.mLayout.getLayoutParams();
				// The face area is sized to the full screen width and half that height; a
				// 1080-pixel-wide display gives 1080 by 540.
				linearParams.height = mWidth/2;
				linearParams.width = mWidth;
				vh.mLayout.setLayoutParams(linearParams);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Popularize popularize=popularizes.get(position);
			vh.mTitleTextView.setText(popularize.getTitle());
			vh.mTimeTextView.setText(popularize.getTime());
			// The same drawable, jiazai1, is passed for all three display options.
			universalimageloader.displayImage(popularize.getFace(), vh.mFaceImageView, ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			return convertView;
		}
		
	}
	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		TextView mTitleTextView;
		ImageView mFaceImageView;
		TextView mTimeTextView;
		RelativeLayout mLayout;
	}

	/**
	 * Left empty because pull-to-refresh is turned off in onCreate.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// The page counter advances before the request and is not rolled back if the request
		// fails.
		mPage++;
		try {
			getPopuList(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image loader cache is cleared both here and in onStop.
		ImageloaderTool.clearCache();
	}  
	@Override
	protected void onStop() {
		super.onStop();
		ImageloaderTool.clearCache();
	}
	/**退出登录**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled. Returning true keeps the activity open, and
		// confirming the dialog starts LoginActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog(this).builder().setTitle("是否退出登录")
			.setPositiveButton("确认", new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PopularizeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View v) {

				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//tab底部按钮
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// popularize_btn3 has no case, so tapping it does nothing.
			switch (arg0.getId()) {
			case R.id.popularize_btn1:
				startActivity(new Intent(PopularizeActivity.this,
						MainInterfaceActivity.class));
				break;
			case R.id.popularize_btn2:
				startActivity(new Intent(PopularizeActivity.this,
						LamajingMeActivity.class));
				break;
			case R.id.popularize_btn4:
				startActivity(new Intent(PopularizeActivity.this,
						MeActivity.class));
				break;
			default:
				break;
			}
		}
	};

}
