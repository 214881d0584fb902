/*
 * Lists questions for a fixed query (i_IsParnter=1), 20 rows per page, and shows whether each has
 * been replied to. onResume resets the page to 1 and refetches, so the list reloads every time the
 * screen returns to the foreground. Each XListView load-more pull fetches the next page and
 * appends it. getQuestionData posts on an AsyncTask, parses the JSON on the UI thread into the
 * shared questions list, and notifies ListAdapter. Row taps open BlogReturnActivity with the
 * question id.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Question;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity extends Activity implements XListView.IXListViewListener
{
	private TextView mTitleTextView;
	private XListView mXListView;
	
	private ListAdapter mAdapter;
	private List<Question> questions;
	private ImageLoader universalimageloader;
	
	/**
	 * Next page to request. onResume sets it to 1 and onLoadMore increments it before each fetch.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		
		universalimageloader = ImageloaderTool.initImageLoader(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		
		mTitleTextView = (TextView)findViewById(R.id.question_title_text);
		mTitleTextView.setText(title);
		
		mXListView = (XListView)findViewById(R.id.question_question_listview);
		// Only load-more is enabled, which is why onRefresh is left empty.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		
		questions = new ArrayList<Question>();
		
		mAdapter = new ListAdapter();
		mXListView.setAdapter(mAdapter);
		
		findViewById(R.id.question_break_image).setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有头部视图，需要减一
				int index = position - 1;
				Question question = questions.get(index);
				String questionID = question.getId();
				Intent intent = new Intent(QuestionActivity.this,BlogReturnActivity.class);
				intent.putExtra("id", questionID);
				startActivity(intent);
			}
        });
		
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Returning from the detail screen starts over at page 1, so the list shows fresh reply
		// states.
		page = 1;
		
		try 
		{
			getQuestionData(page);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void getQuestionData(int page) throws Exception 
	{
		// Only page 1 discards old rows. Later pages append, so after two load-more pulls the list
		// holds pages 1 to 3.
		if (page == 1) 
		{
			questions.clear();//清空粉丝下的老的 数据
			mAdapter.notifyDataSetChanged();
		}
		
		final URL url = new URL("http://service.example/Service.asmx/List_Blog");
		
		String rsaParams = SharedPrefrencesTool.getString(QuestionActivity.this, "params");
		
		// The page argument shadows the field. For example, page 3 sends I_p_1=3.
		final String params = "I_p_1=" + page + "&I_p_2=20&i_IsFun=0&i_IsHot=0&i_IsNew=0&i_User=0&i_IsParnter=1&i_IsReplay=0&i_Sort=0&i_Key=&u=" + rsaParams;
		
		new AsyncTask<Void, Void, String>() {
			// Stays null if the post throws. Parsing null then fails and is caught below, and no
			// rows are added.
			String txt;
			@Override
			protected String doInBackground(Void... voids) {
				try 
				{
					txt = HttpTool.loginPost(url, params, QuestionActivity.this);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				return txt;
			}
			
			@Override
            protected void onPostExecute(String result) 
			{
				try 
				{
					JSONArray jsonArray = new JSONArray(result).getJSONObject(0).getJSONArray("I_List");
					
					// getString throws for a row missing a key. That ends the loop, but rows
					// already added remain.
					for (int i=0; i<jsonArray.length(); i++) 
					{
						Question question = new Question();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						String id = jsonObject.getString("id");
						String baby_name = jsonObject.getString("baby_name");
						String content = jsonObject.getString("i_content");		
						
						String[] arrays = HttpTool.getPicArrays(jsonObject, "baby_face", "i_p");
						question.setBabyName(baby_name);
					    if (arrays != null && arrays.length > 0) 
						{
							question.setBabyPix(arrays[0]);
						}else 
						{
							question.setBabyPix("");
						}
						question.setId(id);
						question.setpContent(content);
						
						String huifu = jsonObject.getString("i_replay_partner_num");//是否对此回复了
						// A reply count of "0" labels the row unreplied in blue. Any other value
						// labels it replied in gray.
						if (huifu.equals("0")) 
						{
							question.setHuifu("未回复");
							question.setColor(getResources().getColor(R.color.blue));
						}else 
						{
							question.setHuifu("已回复");
							question.setColor(getResources().getColor(R.color.mgray));
						}
						questions.add(question);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// Runs even when parsing failed, so the load-more footer always leaves its loading
				// state.
				mAdapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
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
			if (conView == null) 
			{
				conView = getLayoutInflater().inflate(R.layout.question_listview_item, group,false);
				vh = new ViewHolder();
				vh.mImageView = (ImageView)conView.findViewById(R.id.question_babypix_text);
				vh.mTextView = (TextView)conView.findViewById(R.id.question_name_text);
				vh.mHuiFuTextView = (TextView)conView.findViewById(R.id.question_huifu_text);
				conView.setTag(vh);
			}else 
			{
				vh = (ViewHolder)conView.getTag();
			}
			
			Question question = questions.get(position);
			vh.mTextView.setText(question.getpContent());
			vh.mHuiFuTextView.setText(question.getHuifu());
			// The colour chosen at parse time travels with the Question, so recycled rows never
			// keep a previous row's colour.
			vh.mHuiFuTextView.setTextColor(question.getColor());
			universalimageloader.displayImage(question.getBabyPix(), vh.mImageView, ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			return conView;
		}
		
	}
	
	/**
	 * Caches a row's child views on the row itself through setTag.
	 */
	class ViewHolder
	{
		ImageView mImageView;
		TextView mTextView;
		TextView mHuiFuTextView;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Increments before the fetch, so the first pull after onResume asks for page 2.
		page++;
		
		try 
		{
			getQuestionData(page);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
