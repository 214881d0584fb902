/*
 * Shows one promoted product's details, fetched by the id passed in the starting intent. getData
 * posts that id on a background task, turns the reply into one row per picture in puthList, and
 * then refreshes MyAdapter. Every row repeats the product's name, time, price and content, but
 * only the first row shows them. A reply without the expected msg value empties the list again.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.Commodity;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularizeCommodityDataActivity extends Activity {
	/**
	 * One entry per product picture, or a single entry without a photo when the product has no
	 * pictures.
	 */
	private List<Commodity> puthList = new ArrayList<Commodity>();
	private ListView mGridView;
	private MyAdapter myAdapter;
	private ImageLoader universalimageloader;
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize_commodity_data);
		id = getIntent().getStringExtra("id");
		mGridView = (ListView) this.findViewById(R.id.commodity_data_iamges_gridview);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		// The adapter is attached before any data arrives, so the list starts empty until
		// getData's callback refreshes it.
		myAdapter = new MyAdapter();
		mGridView.setAdapter(myAdapter);
		this.findViewById(R.id.commodity_data_break_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			getData(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests the product's details and fills puthList on the UI thread. The same stored "params"
	 * value is sent as u.
	 */
	private void getData(final String id) throws Exception{
		final URL url = new URL("http://service.example/Service.asmx/Show_Product");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "id="+id+"&u="+rsaParams;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,PopularizeCommodityDataActivity.this );
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			@Override
			protected void onPostExecute(String result) {
				String msg = "";
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					JSONArray faceList = jsonObject.getJSONArray("i_pic");
					// Each picture becomes its own row carrying the full product fields, but only
					// index 0 shows the title block. For example, three pictures give three rows,
					// and only the first one displays the text.
					if (faceList.length()>0) {
						for (int i = 0; i < faceList.length(); i++) {
							Commodity commodity = new Commodity();
							JSONObject faceListObject = faceList.getJSONObject(i);
							// Every "1_" in the picture path is removed before it is stored, as in
							// the list screen.
							commodity.setPhoto(faceListObject.getString("i_p").replaceAll("1_", ""));
								commodity.setName(jsonObject.getString("i_name"));
								commodity.setContent(jsonObject.getString("i_content"));
								commodity.setPrice(jsonObject.getString("i_price"));
								commodity.setTime(jsonObject.getString("i_otime"));
							if (i==0) {
								commodity.setIsShow(View.VISIBLE);
							}else {
								commodity.setIsShow(View.GONE);
							}
							puthList.add(commodity);
						}
					}else {
						// With no pictures, one row carries the text and a null photo, which
						// getView turns into "" for the image loader.
						Commodity commodity = new Commodity();
						commodity.setName(jsonObject.getString("i_name"));
						commodity.setContent(jsonObject.getString("i_content"));
						commodity.setPrice(jsonObject.getString("i_price"));
						commodity.setTime(jsonObject.getString("i_otime"));
						commodity.setIsShow(View.VISIBLE);
						puthList.add(commodity);
					}
					// msg is read only after the rows have been added. If a parse error happens
					// first, msg stays "" and the rows added so far are cleared below.
					msg = jsonObject.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is refreshed only on success. Otherwise the entries are cleared without
				// calling notifyDataSetChanged.
				if ("Show_Product".equals(msg)) {
					myAdapter.notifyDataSetChanged();
				} else {
					puthList.clear();
				}
			}
		};
		task.execute();
	}
	class MyAdapter extends BaseAdapter{
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public int getCount() {
			return puthList.size();
		}
		@Override
		public Object getItem(int position) {
			return puthList.get(position);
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
				convertView = getLayoutInflater().inflate(R.layout.gridview_imagesbig_item, parent,false);
				vh.mImageView = (ImageView) convertView.findViewById(R.id.commodity_data_image);
				WindowManager wm = PopularizeCommodityDataActivity.this.getWindowManager();  
			    // Each image is made square at the display width minus 60 pixels; for example, a
			    // 1080-pixel-wide display gives a 1020 by 1020 image.
			    int mWidth = wm.getDefaultDisplay().getWidth(); 
			    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vh.mImageView.getLayoutParams();
			    linearParams.height=mWidth-60;
			    linearParams.width = mWidth-60;
			    vh.mImageView.setLayoutParams(linearParams);
			    vh.mNameTextView = (TextView) convertView.findViewById(R.id.commodity_data_name_text);
			    vh.mTimeTextView = (TextView) convertView.findViewById(R.id.commodity_data_time_text);
			    vh.mPriceTextView = (TextView) convertView.findViewById(R.id.commodity_data_price_text);
			    vh.mContentTextView = (TextView) convertView.findViewById(R.id.commodity_data_content_text);
			    vh.layout = (LinearLayout) convertView.findViewById(R.id.commodity_data_title_layout);
			    convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			Commodity commodity = puthList.get(position);
			universalimageloader.displayImage(commodity.getPhoto()!=null?commodity.getPhoto():"",vh.mImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2,R.drawable.jiazai2));
			vh.mNameTextView.setText(commodity.getName());
			vh.mTimeTextView.setText(commodity.getTime());
			vh.mPriceTextView.setText("￥："+commodity.getPrice());
			vh.mContentTextView.setText(commodity.getContent());
			// This visibility is what keeps the title block on the first row only.
			vh.layout.setVisibility(commodity.getIsShow());
			return convertView;
		}		
	}
	
	class ViewHolder {
		ImageView mImageView;
		TextView mNameTextView;
		TextView mTimeTextView;
		TextView mPriceTextView;
		TextView mContentTextView;
		LinearLayout layout;
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// The shared image-loader cache is cleared when this screen is destroyed.
		ImageloaderTool.clearCache();
	}
}
