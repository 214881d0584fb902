/*
 * Implements a keyword search screen. Tapping the query image sends the typed key to the List_Blog
 * service on a background AsyncTask and parses the JSON reply into Question rows. The rows go into
 * the shared questions list, which ListAdapter renders. Tapping a row opens BlogReturnActivity
 * with that row's id. The list is emptied before every search, so each search shows only its own
 * results.
 */
package com.example.hotstreet.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Question;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryWenbaActivity extends BaseActivity 
{
	/**
	 * Panel shown instead of results when the reply's I_p_3 is 0, which includes the case where
	 * parsing fails.
	 */
	private LinearLayout nodataLayout;
	private ListView mListView;
	private ListAdapter mListAdapter;
	private ImageLoader universalimageloader;
	/**
	 * Written by onPostExecute on the UI thread and read by ListAdapter and the item click
	 * handler, so all three must agree on its contents.
	 */
	private List<Question> questions;
	
	private EditText mEditText;
	private ImageView mQueryImageView;
	private ImageView mBreakImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_wenba);
		
		nodataLayout = (LinearLayout)findViewById(R.id.query_fansquestion_nodata);
		
		mBreakImageView = (ImageView)findViewById(R.id.query_break_image);
		
		universalimageloader = ImageloaderTool.initImageLoader(this);
		
		mListView = (ListView)findViewById(R.id.query_fansquestion_listview);
		mQueryImageView = (ImageView)findViewById(R.id.query_wenba_image);
		mEditText = (EditText)findViewById(R.id.query_key_edit);
		
		mBreakImageView.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mQueryImageView.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				String key = mEditText.getText().toString();
				try 
				{
					getFansQuestionAll(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		questions = new ArrayList<Question>();
		mListAdapter = new ListAdapter();
		
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The plain ListView here has no header row, so position indexes questions
				// directly, unlike the XListView screens that subtract one.
				Question question = questions.get(position);
				String questionID = question.getId();
				Intent intent = new Intent(QueryWenbaActivity.this,BlogReturnActivity.class);
				intent.putExtra("id", questionID);
				startActivity(intent);
			}
        });
	
	}
	
	private void getFansQuestionAll(String key) throws Exception 
	{	
		questions.clear();//清空粉丝下的老的 数据
		// Without this notify, the ListView would still report the old row count against an empty
		// list until the reply arrives.
		mListAdapter.notifyDataSetChanged();
		
		final URL url = new URL("http://service.example/Service.asmx/List_Blog");
		
		String rsaParams = SharedPrefrencesTool.getString(QueryWenbaActivity.this, "params");
		
		// Always asks for page 1. The key is URL-encoded as UTF-8, so "a b" is sent as i_Key=a+b.
		// The stored u value is appended exactly as it was read.
		final String params = "I_p_1=1&I_p_2=50&i_IsFun=0&i_IsHot=0&i_IsNew=0&i_User=0&i_IsParnter=0&i_IsReplay=0&i_Sort=0&i_Key=" + URLEncoder.encode(key, "UTF-8") + "&u=" + rsaParams;
		
		new AsyncTask<Void, Void, String>() {
			// Stays null when loginPost throws, and onPostExecute then receives null.
			String txt;
			@Override
			protected String doInBackground(Void... voids) 
			{
				try 
				{
					txt = HttpTool.loginPost(url, params, QueryWenbaActivity.this);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				return txt;
			}
			
			@Override
            protected void onPostExecute(String result) 
			{
				Log.e( "", " 列表 返回 数据 +"  + result);
		        
				// Keeps the default of 0 if the reply is null or malformed, so any failure falls
				// through to the no-data panel.
				int pageCount = 0;
				try 
				{
					JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
					JSONArray jsonArray = jsonObject.getJSONArray("I_List");
					
					pageCount = jsonObject.getInt("I_p_3");
					
					for (int i=0; i<jsonArray.length(); i++) 
					{
						Question question = new Question();
						jsonObject = jsonArray.getJSONObject(i);
						
						String id = jsonObject.getString("id");
						String baby_name = jsonObject.getString("baby_name");
						String content = jsonObject.getString("i_content");		
						// The search results carry no reply status, so the label is set empty.
						question.setHuifu("");
						
						String[] arrays = HttpTool.getPicArrays(jsonObject, "baby_face", "i_p");

						question.setBabyName(baby_name);
						
						// Uses the first picture when there is one; otherwise it stores an empty
						// string so the image loader falls back to its default drawable.
						if (arrays != null && arrays.length > 0) 
						{
							question.setBabyPix(arrays[0]);
						}else 
						{
							question.setBabyPix("");
						}
						
						question.setId(id);
						question.setpContent(content);
						questions.add(question);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		        
		        if (pageCount==0) 
		        {
		        	//数据为空的情况
		        	nodataLayout.setVisibility(View.VISIBLE);

				}else 
				{
					nodataLayout.setVisibility(View.GONE);
					
					// A fresh adapter bound to the same questions list makes the ListView rebuild
					// every row from the newly parsed data.
					mListAdapter = new ListAdapter();
			        mListView.setAdapter(mListAdapter);
				}
		        
			};
			
		}.execute();//启动AsyncTask	
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ImageloaderTool.clearCache();
	}
	
	
	/**
	 * listView的adapter
	 */
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return questions.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup group) 
		{
			ViewHolder vh;
			// A new row is inflated only when no recycled view exists, and its child views are
			// cached in a ViewHolder tag so later reuse skips findViewById.
			if (conView == null) 
			{
				conView = getLayoutInflater().inflate(R.layout.question_listview_item, group,false);
				vh = new ViewHolder();
				vh.mImageView = (ImageView)conView.findViewById(R.id.question_babypix_text);
				vh.mTextView = (TextView)conView.findViewById(R.id.question_name_text);
				vh.mHuifuTextView = (TextView)conView.findViewById(R.id.question_huifu_text);
				conView.setTag(vh);
			}else 
			{
				vh = (ViewHolder)conView.getTag();
			}
			
			Question question = questions.get(position);
			vh.mTextView.setText(question.getpContent());
			vh.mHuifuTextView.setText(question.getHuifu());
			
			// The same drawable is passed for all three options, so one default avatar covers
			// every case where no picture can be shown.
			universalimageloader.displayImage(question.getBabyPix(), vh.mImageView, ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
		
			return conView;
		}
	}
	
	
	
	/**
	 * Holds a row's child views. It is attached to the row with setTag and read back in getView.
	 */
	class ViewHolder
	{
		ImageView mImageView;
		TextView mTextView;
		TextView mHuifuTextView;
	}
}
