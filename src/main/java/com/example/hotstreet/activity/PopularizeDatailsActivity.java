/*
 * Shows one record, chosen by the "id" intent extra, as a list in which each picture of the record
 * becomes one row. onCreate binds MyAdapter over puthList and then calls getData, which posts the
 * id together with the stored "params" preference on an AsyncTask. The task's onPostExecute runs
 * on the main thread and builds Commodity rows from the first JSON object of the reply. It
 * refreshes the list only when the reply's "msg" field equals "Show_Partner_Active", and otherwise
 * empties puthList. The image loader cache is cleared in onDestroy.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class PopularizeDatailsActivity extends Activity {
	/**
	 * Declared as a ListView despite its name; its rows come from MyAdapter.
	 */
	private ListView mGridView;
	/**
	 * Shared by MyAdapter and the getData callback; both read or change it on the main thread.
	 */
	private List<Commodity> puthList = new ArrayList<Commodity>();
	private MyAdapter myAdapter;
	/**
	 * Caches each inflated row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView mImageView;
		TextView mPriceTextView;
		TextView mNameTextView;
		TextView mTimeTextView;
		TextView mContentTextView;
		
		LinearLayout layout;
	}
	private ImageLoader universalimageloader;
	private String id = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize_datails);
		
		 // Value of the id extra as sent, used as the "id" request field in getData.
		 id = getIntent().getStringExtra("id");
		mGridView = (ListView) findViewById(R.id.datails_iamges_gridview);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		myAdapter = new MyAdapter();
		 mGridView.setAdapter(myAdapter);
		 
		 findViewById(R.id.datails_break_text).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 // Only building the URL can throw here, because network and parse failures are caught
		 // inside the task.
		 try {
			getData(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class MyAdapter extends BaseAdapter{

		/**
		 * Returning false makes every row unselectable, so taps on rows do nothing.
		 */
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
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_imagesbig_item, parent, false);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.commodity_data_image);
				// Size is set only when a row is inflated, because recycled rows keep their layout
				// params. Example: a 1080-pixel-wide display gives a 1020 by 1020 image.
				WindowManager wm = getWindowManager();
		        int mWidth = wm.getDefaultDisplay().getWidth();
		        
		        
		        LinearLayout.LayoutParams  linearParams = (LinearLayout.LayoutParams) vh.mImageView.getLayoutParams();
		        linearParams.height = mWidth-60;
		        linearParams.width = mWidth-60;
		        
		        vh.mImageView.setLayoutParams(linearParams);
		        
				vh.mPriceTextView = (TextView) convertView.findViewById(R.id.commodity_data_price_text);
				vh.mPriceTextView.setVisibility(View.GONE);
				vh.mNameTextView = (TextView) convertView.findViewById(R.id.commodity_data_name_text);
				vh.mTimeTextView = (TextView) convertView.findViewById(R.id.commodity_data_time_text);
				vh.mContentTextView = (TextView) convertView.findViewById(R.id.commodity_data_content_text);
				
				
				vh.layout = (LinearLayout) convertView.findViewById(R.id.commodity_data_title_layout);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			final Commodity commodity = puthList.get(position);
			// A row without a photo passes an empty string instead of null to the loader.
			universalimageloader.displayImage(commodity.getPhoto()!=null?commodity.getPhoto():"", vh.mImageView, ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			vh.mNameTextView.setText(commodity.getName());
			vh.mTimeTextView.setText(commodity.getTime());
			vh.mContentTextView.setText(commodity.getContent());
			// getIsShow holds a View visibility constant, so the title block with name, time and
			// content shows only on the record's first row.
			vh.layout.setVisibility(commodity.getIsShow());
			return convertView;
		}
		
	}
	
	private void getData(String id) throws Exception {
		
		
		URL url=new URL("http://servicepartner.example/Service.asmx/Show_Partner_Active");
		
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Example body: id 42 and stored value abc give "id=42&u=abc".
		final String  params = "id="+id+"&u="+rsaParams;
		
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				//访问服务端接口参数
				try {
					txt= HttpTool.loginPost(url, params, PopularizeDatailsActivity.this);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	// txt stays null when the post throws, and that null reaches onPostExecute.
		    	return txt;
			}
			protected void onPostExecute(final String result) {
				String msg = "";
				try {
					// A null or malformed reply throws here, is caught below and leaves msg empty,
					// which sends control to the clearing branch.
					JSONObject object = new JSONArray(result).getJSONObject(0);
					JSONArray faceList = object.getJSONArray("i_pic");
					// Each picture gives one row that repeats the record's text. For example,
					// three pictures give three rows, and only the first of them has a visible
					// title block.
					if (faceList.length()>0) {
						for (int i = 0; i < faceList.length(); i++) {
							Commodity commodity = new Commodity();
							JSONObject face = faceList.getJSONObject(i);
							
							// Every occurrence of "1_" is removed from the picture path, for
							// example "a/1_b.jpg" becomes "a/b.jpg".
							commodity.setPhoto(face.getString("i_p").replaceAll("1_", ""));
							commodity.setName(object.getString("i_name"));
							commodity.setContent(object.getString("i_content"));
							commodity.setTime(object.getString("i_otime"));
							
							commodity.setIsShow(i==0?View.VISIBLE:View.GONE);
							
							puthList.add(commodity);
						}
					}else{
						Commodity commodity = new Commodity();
						commodity.setName(object.getString("i_name"));
						commodity.setContent(object.getString("i_content"));
						commodity.setTime(object.getString("i_otime"));
						commodity.setIsShow(View.VISIBLE);
						puthList.add(commodity);
					}
					msg = object.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rows added above are kept and shown only when msg matches exactly; on any other
				// value they are dropped again.
				if ("Show_Partner_Active".equals(msg)) {
					 myAdapter.notifyDataSetChanged();
				} else {
					puthList.clear();
				}
			}
		}.execute();
		  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageloaderTool.clearCache();
	}
}
