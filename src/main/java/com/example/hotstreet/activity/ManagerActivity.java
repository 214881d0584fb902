/*
 * Shows a partner list in two grids that read the same list: a normal grid, where a tap offers a
 * sheet to open that partner's page, and a delete grid, where a tap sends a delete request. Every
 * onResume calls doPost, which fetches the list in the background, rebuilds mPartners, switches
 * between the grid and no-data layouts and sets both adapters. The edit label holds the mode: the
 * sheet's delete item shows the delete grid and sets the label to "完成", and tapping the label
 * again swaps back. deletePartner removes a row only after the server confirms the delete.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerActivity extends Activity{
	private ProgressDialog progress;
	private GridView mGridView;
	private GridView mDeleteGridView;
	private ImageLoader universalimageloader;
	private MyAdapter myAdapter;
	private MyDeleteAdapter myDeleteAdapter;
	private TextView mCompileTextView;
	/**
	 * Single backing list for both adapters, so a grid position indexes it directly; it is only
	 * changed inside onPostExecute callbacks, which run on the main thread.
	 */
	private List<User> mPartners=new ArrayList<>();
	private TextView mNumTextView;
	private RelativeLayout gridviewLayout;
	private RelativeLayout nodataLayout;
	private ImageView nodataImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		universalimageloader=ImageloaderTool.initImageLoader(this);
		//返回键的操作
		findViewById(R.id.manager_back_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ManagerActivity.this.finish();
			}
		});
		mGridView = (GridView)findViewById(R.id.manager_gridview);
		mDeleteGridView = (GridView)findViewById(R.id.manager_delete_gridview);
		myAdapter = new MyAdapter();
		myDeleteAdapter = new MyDeleteAdapter();
		mCompileTextView = (TextView)findViewById(R.id.manager_bianji_textview);
		mCompileTextView.setOnClickListener(mClickListener);
		mNumTextView = (TextView)findViewById(R.id.manager_num_textview);
		mDeleteGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position is valid here because MyDeleteAdapter returns its rows in the same
				// order as mPartners.
				User mPartner = mPartners.get(position);
				String partnerID = mPartner.getId();
				try {
					// Only URL construction can throw here; network and parse failures are caught
					// inside the task itself.
					deletePartner(partnerID, position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//点击头像进入方法
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				User mPartner = mPartners.get(position);
				String partnerID = mPartner.getId();
				// The partner id is passed to the page activity as a ready-made query string
				// together with the endpoint to post it to.
				final String params ="i_user_id="+partnerID;
				new ActionSheetDialog(ManagerActivity.this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("进入微站", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent=new Intent(ManagerActivity.this,ParamsWeiZhanActivity.class);
								intent.putExtra("params", params);
								intent.putExtra("urlstr", "http://partner-api.example/Service.asmx/Show_UserInfoOther");
								startActivity(intent);
								}
						}).show();
			}
		});
		gridviewLayout = (RelativeLayout)findViewById(R.id.manager_gridview_layout);
		nodataLayout = (RelativeLayout)findViewById(R.id.manager_nodata_layout);
		nodataImageView = (ImageView)findViewById(R.id.manager_nodata_image);

		  // The empty-state picture is read from the app's assets and decoded once, when the
		  // activity is created.
		  AssetManager am = getResources().getAssets();    
		  InputStream is = null;
		try {
			is = am.open("nodata5.png");
	} catch (IOException e) {
		e.printStackTrace();
	}    
	    Bitmap bmp =  BitmapFactory.decodeStream(is);    
	    nodataImageView.setImageBitmap(bmp);
	}

	/**
	 * 删除副手
	 * @param id
	 * @param position
	 * @throws Exception
	 */
	private void deletePartner(String id,final int position) throws Exception{
		 final URL url = new URL("http://partner-api.example/Service.asmx/Partner_Del");
		 String rsaParams = SharedPrefrencesTool.getString(this, "params");
		 // For example, id 42 produces "i_id=42&u=" followed by the stored "params" value.
		 final String params = "i_id="+id+"&u="+rsaParams;  
		
		 new AsyncTask<Void,Void, String>(){
			String txt;
			
			@Override
			protected String doInBackground(Void... arg0) {
				 try {
					// If the request throws, txt stays null and is passed on as the result.
					txt = HttpTool.loginPost(url, params, ManagerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// A row is removed only when the first object's msg equals "Partner_Del". Any
					// other reply, or a null or unparsable result, throws or fails the test inside
					// the try, so the list is left unchanged.
					if ("Partner_Del".equals(new JSONArray(result).getJSONObject(0).getString("msg"))) {
						// position is captured at tap time. Both adapters are notified because
						// they read the same list, which keeps the two grids in step.
						mPartners.remove(position);
						myAdapter.notifyDataSetChanged();
						myDeleteAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so the list is reloaded when returning from AddUserActivity or
			// the partner page.
			doPost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取副手
	 * @throws Exception
	 */
	private void doPost() throws Exception{
		// A new dialog is stored on every call. It is dismissed only at the end of onPostExecute,
		// or in onDestroy.
		progress = AppUtil.showProgress(ManagerActivity.this, "正在加载数据...");
		final URL url = new URL("http://partner-api.example/Service.asmx/List_Partner_Me");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "I_p_1="+1+"&I_p_2="+10000+"&u="+rsaParams;
		new AsyncTask<Void,Void, String>(){
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,ManagerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("", "" + result);
				JSONArray partnerArray;
				int num=0;
				try {
					// The list is cleared before parsing. If the result is null or malformed, the
					// list stays empty and num stays 0, so the no-data layout is shown.
					mPartners.clear();
					JSONObject object = (JSONObject) new JSONArray(result).get(0);
					partnerArray=object.getJSONArray("I_List");
					// The count shown and the empty-state choice come from I_p_3, not from the
					// length of I_List. With I_p_3 equal to 0, the no-data layout is shown even if
					// I_List has entries.
					num=object.getInt("I_p_3");
					mNumTextView.setText("共"+num+"人");
					if (partnerArray!=null) {
						for (int i = 0; i < partnerArray.length(); i++) {
							JSONObject partner = (JSONObject) partnerArray.get(i);
							User user=new User();
							user.setId(partner.getString("id"));
							user.setName(partner.getString("i_name"));
							String[] faces = HttpTool.getPicArrays(partner, "i_face", "i_p");
							// Only the first picture from getPicArrays is kept. An empty string is
							// stored when there is none.
							user.setFace(faces!=null&&faces.length>0?faces[0]:"");
							mPartners.add(user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (num==0) {
					nodataLayout.setVisibility(View.VISIBLE);
					gridviewLayout.setVisibility(View.GONE);
				}else{
					nodataLayout.setVisibility(View.GONE);
					gridviewLayout.setVisibility(View.VISIBLE);
				}
				// Adapters are set again on every load, not just notified, so each grid rebuilds
				// from the refreshed list.
				mGridView.setAdapter(myAdapter);
				mDeleteGridView.setAdapter(myDeleteAdapter);
				progress.dismiss();
			}
		}.execute();
	}
	
	/**
	 * Shared by both adapters, so both item layouts must contain the manager_item_pix_image and
	 * manager_item_name_text ids.
	 */
	class ViewHoder{
		ImageView mPixImageView;
		TextView mNameTextView;
	}
	/**
	 * Feeds the normal grid. It differs from MyDeleteAdapter only in the inflated item layout.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mPartners.size();
		}

		@Override
		public Object getItem(int position) {
			return mPartners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup group) {
			ViewHoder vh = null;
			// A new view and holder are created only when there is no recycled view. A recycled
			// view carries its holder in its tag, which avoids repeated findViewById lookups.
			if (conView==null) {
				vh = new ViewHoder();
				conView = getLayoutInflater().inflate(R.layout.gridview_membermanager_item, group, false);
				vh.mPixImageView=(ImageView) conView.findViewById(R.id.manager_item_pix_image);
				vh .mNameTextView=(TextView) conView.findViewById(R.id.manager_item_name_text);
				conView.setTag(vh);
			}else{
				vh = (ViewHoder) conView.getTag();
			}
			User Partner=mPartners.get(position);
			vh.mNameTextView.setText(Partner.getName());
			// Called on every bind, including recycled views, so a reused cell always shows the
			// image for its current position.
			universalimageloader.displayImage(Partner.getFace(), vh.mPixImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2,R.drawable.members_head));	
			return conView;
		}
	}
	/**
	 * Feeds the delete grid from the same mPartners, so both grids always show the same rows.
	 */
	class MyDeleteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mPartners.size();
		}

		@Override
		public Object getItem(int position) {
			return mPartners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup group) {
			ViewHoder vh = null;
			if (conView==null) {
				vh = new ViewHoder();
				conView = getLayoutInflater().inflate(R.layout.gridview_delete_item, group, false);
				vh.mPixImageView=(ImageView) conView.findViewById(R.id.manager_item_pix_image);
				vh .mNameTextView=(TextView) conView.findViewById(R.id.manager_item_name_text);
				conView.setTag(vh);
			}else{
				vh = (ViewHoder) conView.getTag();
			}
			User Partner=mPartners.get(position);
			vh.mNameTextView.setText(Partner.getName());
			universalimageloader.displayImage(Partner.getFace(), vh.mPixImageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai2,R.drawable.jiazai2,R.drawable.members_head));	
			return conView;
		}
	}
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the edit label uses this listener; any other id falls through and does nothing.
			switch (v.getId()) {
			case R.id.manager_bianji_textview:
				// The label text is the only record of the mode. "完成" means the delete grid is
				// showing, so a tap returns to the normal grid; otherwise the action sheet opens.
				if ("完成".equals(mCompileTextView.getText().toString())) {
					mCompileTextView.setText("编辑");
					mDeleteGridView.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				}else{
					showDialog();
				}
				break;
			}
		}
	};
	/*
	 * 显示操作弹出框
	 */
	private void showDialog() {
		// Neither a back press nor an outside touch closes the sheet, so the user must choose an
		// item or use the sheet's own controls.
		new ActionSheetDialog(ManagerActivity.this)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.addSheetItem("添加员工", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent=new Intent(ManagerActivity.this,AddUserActivity.class);
						startActivity(intent);
					}
				})
		.addSheetItem("删除员工", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Enters delete mode: the delete grid replaces the normal one, and the
						// label becomes "完成" so the next tap leaves the mode.
						mDeleteGridView.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
						mCompileTextView.setText("完成");
					}
				})
		.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// progress stays null until doPost has run at least once, so it is checked before
		// dismissing.
		if (progress != null)
			progress.dismiss();
		  // The image cache is cleared here and also in onStop, so images are loaded again after
		  // the activity comes back.
		  ImageloaderTool.clearCache();
	}

	@Override
	protected void onStop() {
		super.onStop();
		  // Runs whenever the activity is no longer visible, so cached images do not persist while
		  // the user is away.
		  ImageloaderTool.clearCache();

	}
}
