/*
 * Shows a paged list of members fetched from a web service and lets the user add one by account
 * number. onCreate wires the views and requests page 1 through getFansAll, which posts the page
 * number, a fixed page size of 20 and the stored "params" value, then parses the JSON reply on the
 * UI thread. Page 1 replaces the list and later pages append to it, after which page advances. The
 * XListView load-more callback calls getFansAll again, and a successful addVip resets page to 1
 * and reloads everything.
 */
package com.example.hotstreet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加会员
 */
public class AddFansVIPActivity extends BaseActivity implements XListView.IXListViewListener  {
	private TextView mTextView;
	private ImageView nodataImageView;
	private EditText mEditText;
	private XListView mXListView;
	/**
	 * Backing list for the adapter: replaced wholesale when page 1 arrives and appended to for
	 * later pages, so it stays null until the first reply is parsed.
	 */
	private List<Fans> mFansAllList;
	private FansALLAdapter mFansAllAdapter;
	private ImageLoader universalimageloader;
	/**
	 * Next page to request, counted from 1; it is incremented after every reply, so once page 1 is
	 * shown it holds 2.
	 */
	private int page=0;
	/**
	 * Created by addVip and dismissed in that request's onPostExecute.
	 */
	private  ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addvip);

		mTextView = (TextView) findViewById(R.id.addvip_add_textview);
		mTextView.setOnClickListener(mClickListener);
		findViewById(R.id.addvip_back_image).setOnClickListener(mClickListener);
		mEditText = (EditText) findViewById(R.id.addvip_edittext);
		universalimageloader = ImageloaderTool.initImageLoader(this); // 初始化图片加载

		mXListView = (XListView)findViewById(R.id.addvip_fansall_listview);
		nodataImageView = (ImageView)findViewById(R.id.addvip_nodata_image);
		
		  AssetManager am = getResources().getAssets();
		  InputStream is = null;
		// If the asset cannot be opened, the exception is only printed and decoding continues with
		// a null stream.
		try {
			is = am.open("nodata2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}  
		  Bitmap bmp = BitmapFactory.decodeStream(is);
		  nodataImageView.setImageBitmap(bmp);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*
             * parent是整个ListView，即mListView
             * view是被点击的这一项(包含这行之内的所有子view)
             * position是这一项的位置，从0开始计数
             * id能提供给你一个用来表示选中行的项ID。该项ID类型是长整型(long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The click position is one ahead of the list index, so clicking position 3 opens
                // the member at index 2; that member's baby_id is passed as the "id" extra.
                Fans fans = mFansAllList.get(position-1);

				Intent intent = new Intent(AddFansVIPActivity.this,HomePageActivity.class);
				intent.putExtra("id", fans.getBabyID());
				startActivity(intent);



            }
        });
		
		
		// Starting at 1 makes the first reply replace the list instead of appending to it.
		page = 1;
		
		
		
		try {
			
			// Only starts the background request; the list is filled later in onPostExecute.
			getFansAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addvip_back_image:
				AddFansVIPActivity.this.finish();
				break;
			case R.id.addvip_add_textview:
				// addVip returns as soon as the task is queued, so the view is enabled again
				// before the server answers, and onPostExecute enables it once more.
				mTextView.setEnabled(false);
				// 获取输入内容
				String editText = mEditText.getText().toString().trim();

				// The input is trimmed first, so a field holding only spaces shows the prompt and
				// sends no request.
				if (TextUtils.isEmpty(editText) == false) {
					try {
						addVip(editText);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddFansVIPActivity.this, "请填写宝宝账号",
							Toast.LENGTH_SHORT).show();
				}
				mTextView.setEnabled(true);
				break;
			default:
				break;
			}

		}
	};
	
	
	 /**
	  * Posts i_tel and u to the add endpoint in the background. A reply whose first array element
	  * has msg "Add_Month_One" resets page to 1 and reloads the list; any other msg, or an empty
	  * one left by a failed parse, shows that element's msg_word instead.
	  */
	 private void addVip(String iTel) throws Exception{
		 
		 progress = AppUtil.showProgress(this, "正在添加...");

		 
		String wsUrl = "http://servicepartner.babyservice.example/Service.asmx/Add_Month_One";
		URL url = new URL(wsUrl);
		String  rsaParams = SharedPrefrencesTool.getString(this, "params");
		// The form body is built by concatenation: input 123 gives "i_tel=123&u=" followed by the
		// stored value, with no URL escaping.
		final String params = "i_tel=" + iTel + "&"

		+ "u=" +rsaParams;

		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {

					// A failed post is only printed, so txt stays null and onPostExecute receives
					// null.
					txt = HttpTool.loginPost(url, params,
							AddFansVIPActivity.this);

				} catch (Exception e) {

					e.printStackTrace();

				}

				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				String	msg = "";
				JSONObject object = null;
			
				// Any exception here leaves msg as "" and object possibly null, which routes to
				// the else branch.
				try {
					JSONArray jsonArray = new JSONArray(result);
					object = jsonArray.getJSONObject(0);
					msg = object.getString("msg");
				
				} catch (Exception e) {

					e.printStackTrace();

				}
				progress.dismiss();
				
				if (msg.equals("Add_Month_One")) {
					progress.dismiss();

					page = 1;
					
					try {

						getFansAll();
					} catch (Exception e) {
					
						e.printStackTrace();
					}
					Toast.makeText(AddFansVIPActivity.this, "添加成功",
							Toast.LENGTH_SHORT).show();

				} else {
					progress.dismiss();
					
					String msg_word = "";
					// If object is null, getString throws and the catch keeps msg_word empty, so
					// an empty toast is shown.
					try {
						msg_word = object.getString("msg_word");
					} catch (Exception e) {
						
						e.printStackTrace();
					}

					Toast.makeText(AddFansVIPActivity.this, msg_word,
							Toast.LENGTH_SHORT).show();
				}
				// Re-enabled here because the request finishes long after the click handler has
				// returned.
				mTextView.setEnabled(true);

			}

		}.execute();

	}
	 
	 
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// The image cache is cleared both here and in onStop, so it is dropped whenever the
			// screen is left.
			ImageloaderTool.clearCache();
		}
		@Override
		protected void onStop() {
			super.onStop();
			ImageloaderTool.clearCache();
		}
	
	/**
	 * Requests one page of 20 members, with I_p_1 as the page number and I_p_2 as the size. A
	 * valid reply is a JSON array whose first object has msg "List_Partner_Service_Member", I_p_3
	 * as a count and I_List as the rows.
	 */
	private void getFansAll() throws Exception {
		String wsUrl = "http://servicepartner.babyservice.example/Service.asmx/List_Partner_Service_Member";
		URL url = new URL(wsUrl);
		String  rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "I_p_1=" + page + "&I_p_2="
				+ "20" + "&u="+rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {

					txt = HttpTool.loginPost(url, params,
							AddFansVIPActivity.this);

				} catch (Exception e) {

					e.printStackTrace();

				}

				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				String num = "";
				List<Fans> newFans_List = new ArrayList<Fans>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String msg = jsonObject.getString("msg");
					if(msg.equals("List_Partner_Service_Member")){

					// A num of "0" shows the no-data image. Any other value, including the "" left
					// by a failed request, shows the list.
					num = jsonObject.getString("I_p_3");
					JSONArray I_List = jsonObject.getJSONArray("I_List");

					for (int i = 0; i < I_List.length(); i++) {

						JSONObject newFans = I_List.getJSONObject(i);
						Fans fans = new Fans();
						String id = newFans.getString("id");
						fans.setiD(id);
						String name = newFans.getString("baby_name");
						fans.setName(name);
						String face = newFans.getString("baby_face");
						fans.setHead(face);
						String vipend = newFans.getString("vip_end");
						fans.setVipEnd(vipend);
                        fans.setAccount(newFans.getString("baby_tel"));
                        fans.setBabyID(newFans.getString("baby_id"));

                        // On page 1, rows collect into a fresh list that replaces mFansAllList
                        // below. On later pages they go straight into the list already bound to
                        // the adapter.
                        if (page == 1) {
							newFans_List.add(fans);

						} else {
							mFansAllList.add(fans);

						}

					}
					}else{
						Toast.makeText(AddFansVIPActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(AddFansVIPActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();

				}
				   if(num.equals("0")){
	         	   nodataImageView.setVisibility(View.VISIBLE);
	         	   mXListView.setVisibility(View.GONE);
	         	
	            }
	         	else{
		       	   nodataImageView.setVisibility(View.GONE);
		       	   mXListView.setVisibility(View.VISIBLE);
		        }

				// The first page creates a new adapter, enables load-more only and registers this
				// activity so onLoadMore fires. Later pages just notify the adapter and end the
				// footer's loading state.
				if (page == 1) {
					
					mFansAllList = newFans_List;

					mFansAllAdapter = new FansALLAdapter();
					mXListView.setAdapter(mFansAllAdapter);
					mFansAllAdapter.notifyDataSetChanged();
					mXListView.setPullLoadEnable(true);
					mXListView.setPullRefreshEnable(false);
					mXListView.setXListViewListener(AddFansVIPActivity.this);

				} else {
					mFansAllAdapter.notifyDataSetChanged();
					SetSize.setListViewHeight(mXListView);
					mXListView.stopLoadMore();

				}
				// Runs even when parsing failed, so after a failed page 2 the next load-more asks
				// for page 3.
				page = page + 1;

			}

		}.execute();

	}

	@Override
	public void onRefresh() {
		
		
	}


	@Override
	public void onLoadMore() {
		try {

			getFansAll();
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	}
	
	
	
	
	/**
	 * Reads mFansAllList directly, so rows appended in place appear after notifyDataSetChanged.
	 */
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
		public View getView(int position, View conview, ViewGroup group) {

			FansViewHolder vh = null;
			// Inflates a row only when no recycled view is given and caches its child views in the
			// tag, so reused rows skip findViewById.
			if (conview == null) {
				conview =  getLayoutInflater().inflate(R.layout.listview_vipfans_item, group, false);
				vh = new FansViewHolder();
				vh.mNanmeTextView = (TextView) conview.findViewById(R.id.vipfans_item_name_text);
				vh.mVipEndTextView= (TextView) conview.findViewById(R.id.vipfans_item_vipend_text);
				vh.mHeadImageView = (ImageView) conview.findViewById(R.id.vipfans_item_head_image);
				vh.mPhoneImageView = (ImageView) conview.findViewById(R.id.vipfans_item_phone_image);
				conview.setTag(vh);
			} else {
				vh = (FansViewHolder) conview.getTag();
			}
			Fans fans = mFansAllList.get(position);
			// The head path is appended to a fixed host, and the default head drawable is passed
			// for all three getFadeOptions images.
			universalimageloader.displayImage("http://www.babyservice.example" + fans.getHead(), vh.mHeadImageView,ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren,R.drawable.touxiangmoren,R.drawable.touxiangmoren)); 
			vh.mVipEndTextView.setText("会员截止日期"+fans.getVipEnd());
			vh.mNanmeTextView.setText(fans.getName());
			
			// The listener is rebound on every call, so a recycled row dials the member it
			// currently shows, not the one it was created for.
			vh.mPhoneImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog(AddFansVIPActivity.this).builder()

					.setTitle("是否拨打电话:")

					.setMsg(String.valueOf(fans.getAccount().toString()))

					.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String account = fans.getAccount().toString();

							// ACTION_CALL places the call directly instead of opening the dialer,
							// which needs the CALL_PHONE permission.
							Intent intent = new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:"
													+ account));
							startActivity(intent);

						}

					}).setNegativeButton("取消", new View.OnClickListener() {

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
	 * Holds one row's child views so getView can reuse them from the view tag.
	 */
	class FansViewHolder {
		  TextView mNanmeTextView;
		  TextView mVipEndTextView;
		  ImageView mHeadImageView;
		  ImageView mPhoneImageView;
	}
}
