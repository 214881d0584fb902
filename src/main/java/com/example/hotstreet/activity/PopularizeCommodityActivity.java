/*
 * Shows the signed-in user's promoted products as a paged list and lets them open, add or delete
 * entries depending on a stored sort value. onCreate wires the views and requests page 1, and
 * onLoadMore requests each later page. getPopuList posts on a background task and appends the
 * parsed rows to popularizes. MyAdapter renders that shared list. deletePopu removes a row by
 * index once the server confirms the deletion. The first response creates the adapter; later
 * responses only refresh it, so page 1 must finish loading before any other page.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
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
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularizeCommodityActivity extends Activity implements IXListViewListener{
	/**
	 * Rows in the order the server returned them, appended page after page. The adapter reads this
	 * list directly, and item clicks and deletion index into it.
	 */
	private List<Popularize> popularizes = new ArrayList<Popularize>();
	private XListView mXListView;
	private ImageView mNoDataImageView;
	private MyAdapter myAdapter;
	private ImageLoader universalimageloader;
	private String i_sort;
	/**
	 * Current page number. onLoadMore increments it, and the getPopuList callback reads this field
	 * rather than its own argument to decide whether to build the adapter or only refresh it.
	 */
	private int mPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize_commodity);
		universalimageloader=ImageloaderTool.initImageLoader(this);
		// The stored value picks the row-click behaviour below: "2" gives view-only rows, "1"
		// gives view-and-delete rows, and any other value sets no item-click listener at all.
		i_sort = SharedPrefrencesTool.getString(this, "SORT_KEY");
		mXListView = (XListView) this.findViewById(R.id.commodity_list_listview);
		mXListView.setPullLoadEnable(true);
		// Only pull-up paging is enabled, which is why onRefresh is left empty.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mNoDataImageView = (ImageView) this.findViewById(R.id.commodity_nodata_imageview);
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("nodata4.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeStream(is);
		mNoDataImageView.setImageBitmap(bmp);
		// The back image starts the main screen instead of finishing this one, the same as the
		// back key in onKeyDown.
		this.findViewById(R.id.commodity_tuiguang_break_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PopularizeCommodityActivity.this,MainInterfaceActivity.class));
			}
		});
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.commodity_tuiguang_add_layout);
		if (i_sort.equals("2")) {
			// Hiding the add layout also makes its click listener, which is set later for every
			// sort value, unreachable in this mode.
			layout.setVisibility(View.GONE);
			mXListView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the list header takes position 0
					final int popuposition = position-1;
					// Tapping the first data row gives position 1, so popuposition is 0 and the
					// first loaded entry's id is used.
					final String popularizesid = popularizes.get(popuposition).getId();
					new ActionSheetDialog(PopularizeCommodityActivity.this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看信息", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(PopularizeCommodityActivity.this ,PopularizeCommodityDataActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					})
					.show();
				}
			});
		}else if (i_sort.equals("1")) {
			// In this mode the add layout stays visible and the sheet offers both viewing and
			// deleting.
			mXListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the list header takes position 0
					final int popuposition = position-1;
					final String popularizesid = popularizes.get(popuposition).getId();
					new ActionSheetDialog(PopularizeCommodityActivity.this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看信息", SheetItemColor.Blue, new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(PopularizeCommodityActivity.this,PopularizeCommodityDataActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					})
					.addSheetItem("删除信息", SheetItemColor.Blue, new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							try {
								// The list index is passed rather than the id, because deletePopu
								// reads the id itself and also needs the index to remove the row
								// afterwards.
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
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PopularizeCommodityActivity.this ,AddCommodityActivity.class);
				startActivity(intent);
			}
		});
		// Requests the first page. The adapter does not exist until that response arrives, so
		// myAdapter stays null until then.
		mPage = 1;
		try {
			getPopuList(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts a delete request for the entry at positon. It drops that row from the shared list and
	 * refreshes the adapter only when the reply carries the matching msg value.
	 */
	private void deletePopu(final int positon) throws Exception{
		final String popuID = (popularizes.get(positon)).getId();
		final URL url = new URL("http://service.example/Service.asmx/Del_Product");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// The request body carries the entry id plus the stored "params" value as u, the same u
		// that the list and detail requests send.
		final String params = "id="+popuID+"&u="+rsaParams;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,PopularizeCommodityActivity.this );
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			@Override
			protected void onPostExecute(String result) {
				Log.e("", "删除推广信息"+result);
				String msg = "";
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					msg = jsonObject.getString("msg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// On any other reply, or a reply that fails to parse, msg stays empty, so the list
				// stays unchanged and no toast is shown. The row is removed by the index captured
				// when the sheet opened.
				if ("Del_Product".equals(msg)) {
					popularizes.remove(positon);
					myAdapter.notifyDataSetChanged();
					Toast.makeText(PopularizeCommodityActivity.this, "信息删除成功", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute();
	}
	/**
	 * Fetches one page in the background and appends its entries to popularizes. On the UI thread
	 * it then toggles the no-data image and either creates or refreshes the adapter.
	 */
	private void getPopuList(int page) throws Exception{
		final URL url = new URL("http://service.example/Service.asmx/List_Product");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// I_p_1 carries the page argument and I_p_2 is always 20.
		final String params = "I_p_1="+page+"&I_p_2=20&u="+rsaParams;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,PopularizeCommodityActivity.this );
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			@Override
			protected void onPostExecute(String result) {
				// If parsing fails before I_p_3 is read, dataCount stays 0 and the no-data image
				// replaces the list, even on later pages.
				int dataCount = 0;
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					dataCount = jsonObject.getInt("I_p_3");
					JSONArray popuList = jsonObject.getJSONArray("I_List");
					for (int i = 0; i < popuList.length(); i++) {
						Popularize popularize = new Popularize();
						JSONObject popuJsonObject = popuList.getJSONObject(i);
						String price = popuJsonObject.getString("i_price");
						String content = popuJsonObject.getString("i_content");
						String id = popuJsonObject.getString("id");
						String title = popuJsonObject.getString("i_name");
						String time = popuJsonObject.getString("i_otime");
						// Only the first i_face entry is used, and every "1_" in its i_p is
						// removed; for example "x1_y.jpg" becomes "xy.jpg". An empty array leaves
						// face as "".
						JSONArray array = popuJsonObject.getJSONArray("i_face");
						String face = "";
						if (array.length()>0) {
							JSONObject object = array.getJSONObject(0);
							face = object.getString("i_p").replaceAll("1_", "");
						}
						if (face==null) {
							face = "";
						}
						popularize.setFace(face);
						popularize.setId(id);
						popularize.setTitle(title);
						popularize.setTime(time);
						popularize.setContent(content);
						popularize.setPrice(price);
						popularizes.add(popularize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Visibility depends only on the server's I_p_3 value, not on how many rows were
				// actually parsed.
				if (dataCount == 0) {
					mNoDataImageView.setVisibility(View.VISIBLE);
					mXListView.setVisibility(View.GONE);
				}else {
					mNoDataImageView.setVisibility(View.GONE);
					mXListView.setVisibility(View.VISIBLE);
				}
				// The first page builds and attaches a new adapter. Later pages reuse it and also
				// stop the XListView loading footer.
				if (mPage == 1) {
					myAdapter = new MyAdapter();
					mXListView.setAdapter(myAdapter);
				}else {
					myAdapter.notifyDataSetChanged();
					mXListView.stopLoadMore();
				}
			}
		};
		task.execute();
	}
	
	
	/**
	 * Maps popularizes one-to-one to rows. XListView's header shifts click positions by one
	 * relative to these indexes.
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
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listview_popularize_commodity_item,
						parent,false);
				vh.mTitleTextView = (TextView) convertView.findViewById(R.id.commodity_title_text);
				vh.mContentTextView = (TextView) convertView.findViewById(R.id.commodity_content__text);
				vh.mPriceTextView = (TextView) convertView.findViewById(R.id.commodity_price__text);
				vh.mFaceImageView = (ImageView) convertView.findViewById(R.id.commodity_face_image);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Popularize popularize = popularizes.get(position);
			vh.mTitleTextView.setText(popularize.getTitle());
			// Loads the cover image asynchronously into the recycled ImageView, so a reused row
			// gets the new row's image.
			universalimageloader.displayImage(popularize.getFace(),vh.mFaceImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2,R.drawable.jiazai2));
			vh.mContentTextView.setText(popularize.getContent());
			vh.mPriceTextView.setText("￥:"+popularize.getPrice());
			return convertView;
		}
	}
	class ViewHolder{
		TextView mTitleTextView;
		TextView mPriceTextView;
		TextView mContentTextView;
		TextView mTimeTextView;
		ImageView mFaceImageView;
	}
	@Override
	public void onRefresh() {}
	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent, so the callback sees mPage above
		// 1 and appends to the existing adapter.
		mPage = mPage + 1;
		try {
			getPopuList(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared image-loader cache is cleared here as well as in onStop.
		ImageloaderTool.clearCache();
	}
	@Override 
	protected void onStop() {
		super.onStop();
		ImageloaderTool.clearCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first press of back opens the main screen and consumes the key. Other keys, and back
		// events whose repeat count is above zero, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(PopularizeCommodityActivity.this,MainInterfaceActivity.class);
			startActivity(intent);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
