/*
 * Lists insurance entries page by page in an XListView that loads more when pulled up, and offers
 * actions on an entry depending on the stored "SORT_KEY" preference. getPopuList2 posts the page
 * number, a page size of 20 and the stored "params" value, and its callback appends entries to
 * popularizes2, then switches between the list and a no-data image using the reply's I_p_3 field.
 * onLoadMore advances mPage and fetches the next page. deletebaoxian removes a row only after the
 * server confirms, and updatebaoxian fetches one entry's fields and passes them as an Insurance to
 * UpdatePopuInsuranceActivity. Both the back key and the header back image start
 * MainInterfaceActivity instead of finishing.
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
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Insurance;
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

public class PopularizeInsuranceActivity extends Activity implements XListView.IXListViewListener{
	private XListView mXListView2;
	private MyAdapter2 adapter2;
	private ImageLoader universalimageloader;
	/**
	 * Entries in server order. Adapter positions index into it directly, while click positions are
	 * one higher because of the list's header row.
	 */
	private List<Popularize> popularizes2;
	/**
	 * Page number starting at 1; onCreate resets it and onLoadMore increments it before each
	 * further fetch.
	 */
	private int mPage = 1;
	/**
	 * "1" gives view, delete and edit actions; "2" gives view only and hides the add layout. For
	 * other values no item click listener is set.
	 */
	private String i_sort = "";
	private ImageView nodataImageView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		setContentView(R.layout.activity_popularize_insurance);
		i_sort = SharedPrefrencesTool.getString(this, "SORT_KEY");
		
		 // Starts MainInterfaceActivity rather than calling finish, which matches the back-key
		 // handling in onKeyDown.
		 findViewById(R.id.tuiguagn_insurance_back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PopularizeInsuranceActivity.this, MainInterfaceActivity.class));
			}
		});
		 
		 nodataImageView = (ImageView) findViewById(R.id.popularize_insurance_nodata_imageview);
			
			// The no-data picture is read from the app assets, and an IOException is only printed.
			AssetManager am = getResources().getAssets();
			InputStream is = null;
			try {
				is = am.open("nodata4.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bmp = BitmapFactory.decodeStream(is);
			nodataImageView.setImageBitmap(bmp);
		 
		mXListView2 = (XListView) findViewById(R.id.popularize_insurance_list2_listview);
		// Only pull-up loading is enabled, which is why onRefresh can stay empty.
		mXListView2.setPullLoadEnable(true);
		mXListView2.setPullRefreshEnable(false);
		mXListView2.setXListViewListener(this);
		popularizes2 = new ArrayList<Popularize>();
		adapter2 = new MyAdapter2();
		mXListView2.setAdapter(adapter2);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tuiguagn_insurance_add_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PopularizeInsuranceActivity.this, AddPopuInsuranceActivity.class);
				startActivity(intent);
			}
		});
		
		if (i_sort.equals("1")) {
			mXListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// the list has a header row, so item positions are shifted by one
					final int popuposition = position-1;
					// The id is captured when the row is tapped, so the view and edit items use
					// that entry even if the list changes later.
					final String popularizesid = popularizes2.get(popuposition).getId();
					
					new ActionSheetDialog(PopularizeInsuranceActivity.this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看保险信息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(PopularizeInsuranceActivity.this, InsuranceDetailsActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					}).addSheetItem("删除保险信息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							try {
								// Delete passes the position rather than the id, and deletebaoxian
								// reads the id again from popularizes2 at that position.
								deletebaoxian(popuposition);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).addSheetItem("修改保险信息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							
							try {
								updatebaoxian(popularizesid);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}).show();
				}
			});
		} else if (i_sort.equals("2")) {
			mXListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					final int popuposition = position-1;
					final String popularizesid = popularizes2.get(popuposition).getId();
					
					new ActionSheetDialog(PopularizeInsuranceActivity.this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("查看保险信息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(PopularizeInsuranceActivity.this, InsuranceDetailsActivity.class);
							intent.putExtra("id", popularizesid);
							startActivity(intent);
						}
					}).show();
				}
			});
			// Hiding the add layout means role "2" can only view entries.
			layout.setVisibility(View.GONE);
		}
		
		// Loading page 1 clears any rows left from before.
		mPage = 1;
		try {
			getPopuList2(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * The row at positon is removed only after the server replies with msg "Del_Nsurance"; any
	 * other reply, including a parse failure, shows the failure toast.
	 */
	private void deletebaoxian(final int positon) throws Exception{
		
		final String popuID = popularizes2.get(positon).getId();
		
		URL url=new URL("http://servicepartner.example/Service.asmx/Del_Nsurance");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Example body: id 7 and stored value abc give "id=7&u=abc".
		final String  params = "id="+popuID+"&u="+rsaParams;
		
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				//访问服务端接口参数
				try {
					txt= HttpTool.loginPost(url, params, PopularizeInsuranceActivity.this);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	return txt;
			}
			protected void onPostExecute(final String result) {
				String msg = "";
				try {
					msg = new JSONArray(result).getJSONObject(0).getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (!"Del_Nsurance".equals(msg)) {
					Toast.makeText(PopularizeInsuranceActivity.this, "信息删除失败", Toast.LENGTH_LONG).show();
				}else{
					// Removal uses the same position that was captured when the action sheet
					// opened.
					popularizes2.remove(positon);
					adapter2.notifyDataSetChanged();
					Toast.makeText(PopularizeInsuranceActivity.this, "信息删除成功", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
		
	}
	private void updatebaoxian(final String id) throws Exception{
		
		URL url=new URL("http://servicepartner.example/Service.asmx/Show_Nsurance");
		// This request carries only the id, without the stored "u" value that the other requests
		// send.
		final String  params = "id="+id;
		
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				//访问服务端接口参数
				try {
					txt= HttpTool.loginPost(url, params, PopularizeInsuranceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	return txt;
			}
			protected void onPostExecute(final String result) {
				Log.e("", "" + result);
				
				// Fields start empty so that any field left unset keeps an empty value in the
				// Insurance.
				String baoxianid = id;
				String name = "";
				String company = "";
				String sort = "";
				String age = "";
				String year = "";
				String person = "";
				String characteristic = "";
				String range = "";
				String notice = "";
				String pic = "";
				
				Insurance insurance = new Insurance();
				try {
					JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = jsonArray
								.getJSONObject(0);
						name = jsonObject.getString("i_name");
						company = jsonObject.getString("i_company_name");
						sort = jsonObject.getString("i_sort");
						age = jsonObject.getString("i_age");
						year = jsonObject.getString("i_year");
						person = jsonObject.getString("i_person");
						characteristic = jsonObject.getString("i_characteristic");
						range = jsonObject.getString("i_range");
						notice = jsonObject.getString("i_notice");
						
						// Only the first picture is kept. A null or empty array from getPicArrays
						// leaves pic empty.
						String[] picArray = HttpTool.getPicArrays(jsonObject, "i_pic", "i_p");
						if (picArray!=null&&picArray.length>0) {
							pic = picArray[0];
						}else{
							pic = "";
						}
						
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any parse failure returns early, so the editing screen opens only for a
					// reply that parsed fully.
					return;
				}
				insurance.setBaoxianid(baoxianid);
				insurance.setName(name);
				insurance.setCompany(company);
				insurance.setSort(sort);
				insurance.setAge(age);
				insurance.setYear(year);
				insurance.setPerson(person);
				insurance.setCharacteristic(characteristic);
				insurance.setRange(range);
				insurance.setNotice(notice);
				insurance.setPic(pic);
				
				// putSerializable needs Insurance to be Serializable, and the editing screen reads
				// it back under the key "insurance".
				Intent intent = new Intent(PopularizeInsuranceActivity.this, UpdatePopuInsuranceActivity.class);
				Bundle bundle = new Bundle();  
                bundle.putSerializable("insurance", insurance);  
                intent.putExtras(bundle);
				startActivity(intent);
			}
		}.execute();
		
	}
	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// The page advances before the request, so pulling up from page 1 asks for page 2.
		mPage++;
		try {
			getPopuList2(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getPopuList2(int page) throws Exception{
		// Clearing on page 1 keeps a reload from duplicating rows; later pages append to what is
		// already there.
		if (1==page) {
			popularizes2.clear();
			adapter2.notifyDataSetChanged();
		}
		URL url=new URL("http://servicepartner.example/Service.asmx/List_Nsurance");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Example: page 3 gives "I_p_1=3&I_p_2=20&u=<stored value>".
		final String  params = "I_p_1="+page+"&I_p_2="+20+"&u="+rsaParams;
		
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt= HttpTool.loginPost(url, params, PopularizeInsuranceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	return txt;
			}
			protected void onPostExecute(final String result) {
				Log.e("", "获取发布信息+"+result); 
				String title = "";
				String time = "";
				String face = "";
				String id = "";
				int ip3 = 0;
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					JSONArray popuList = jsonObject.getJSONArray("I_List");
					// I_p_3 is read before the loop. If the reply or I_List cannot be read, ip3
					// stays 0 and the no-data image is shown.
					ip3 = jsonObject.getInt("I_p_3");
					for (int i = 0; i < popuList.length(); i++) {
						Popularize popularize = new Popularize();
						JSONObject popuJsonObject = popuList.getJSONObject(i);
						id = popuJsonObject.getString("id");
						title = popuJsonObject.getString("i_name");
						time = popuJsonObject.getString("i_otime");
						// Only the first i_face element is used. An entry with an empty i_face
						// throws here, which ends the loop and keeps only the rows added before
						// it.
						JSONArray array = popuJsonObject.getJSONArray("i_face");
						JSONObject object = array.getJSONObject(0);
						
						// Removes every "1_" from the face path, as the details screen does for
						// its pictures.
						face = object.getString("i_p").replaceAll("1_", "");
						
						popularize.setFace(face);
						popularize.setId(id);
						popularize.setTitle(title);
						popularize.setTime(time);
						
						popularizes2.add(popularize);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				adapter2.notifyDataSetChanged();
				
				 // A zero I_p_3 hides the list and shows the no-data image. Otherwise the list is
				 // shown and stopLoadMore ends the footer's loading state.
				 if (ip3==0) {
						nodataImageView.setVisibility(View.VISIBLE);
						mXListView2.setVisibility(View.GONE);
					}else{
						nodataImageView.setVisibility(View.GONE);
						mXListView2.setVisibility(View.VISIBLE);
						
						adapter2.notifyDataSetChanged();
						mXListView2.stopLoadMore();
					}
			}
		}.execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; repeated events from holding the key go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			startActivity(new Intent(PopularizeInsuranceActivity.this, MainInterfaceActivity.class));

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageloaderTool.clearCache();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ImageloaderTool.clearCache();
	}
	class MyAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return popularizes2.size();
		}

		@Override
		public Object getItem(int position) {
			return popularizes2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This ViewHolder is this activity's own inner class, not the one in the details
			// screen.
			ViewHolder vh = null;
			
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listview_popularize_list_item, parent, false);
				
				vh.mTitleTextView = (TextView) convertView.findViewById(R.id.populist_title_tx);
				vh.mTimeTextView = (TextView) convertView.findViewById(R.id.populist_time_tx);
				vh.mFaceImageView = (ImageView) convertView.findViewById(R.id.populist_face_image);
				vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.populist_face_layout);
				
				// Sizes the face layout to the full screen width and half of it in height, for
				// example 1080 by 540. The cast requires the layout's parent to be a LinearLayout.
				WindowManager wm = getWindowManager();
		        int mWidth = wm.getDefaultDisplay().getWidth();
		        LinearLayout.LayoutParams  linearParams = (LinearLayout.LayoutParams) vh.mLayout.getLayoutParams();
		        
		        linearParams.height = mWidth/2;
		        linearParams.width = mWidth;
		        
		        vh.mLayout.setLayoutParams(linearParams);
		        
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			Popularize popularize = popularizes2.get(position);
			vh.mTitleTextView.setText(popularize.getTitle());
			vh.mTimeTextView.setText(popularize.getTime());
			// Faces come from the paths parsed in getPopuList2, with jiazai1 given for every state
			// in the fade options.
			universalimageloader.displayImage(popularize.getFace(), vh.mFaceImageView, ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView mFaceImageView;
		TextView mTitleTextView;
		TextView mTimeTextView;
		RelativeLayout mLayout;
	}
}
