/*
 * Shows a screen with two grids: question categories loaded once when the activity is created, and
 * a short list of questions reloaded every time it resumes. Each loader posts to a web service on
 * an AsyncTask, parses the JSON reply in onPostExecute into the shared questions or classification
 * list, then attaches a fresh adapter. The adapters read those same lists, so a clicked position
 * maps directly to the item that opens the next screen. An empty-state image is shown only when
 * the question reply reports a count of "0". The image loader cache is cleared whenever the
 * activity stops or is destroyed.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.CustomGridView;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Question;
import com.example.hotstreet.utils.QuestionClass;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenbaActivity extends Activity{
	
	
	/**
	 * Back arrow and "more" text; both use mClickListener, which picks its action by view id.
	 */
	private ImageView mBreakImageView;
	private TextView mAllTextView;
	
	private CustomGridView mListView;
	
	private ListAdapter mListAdapter;
	/**
	 * Backing list for mListAdapter and for the question click handler; both index it by grid
	 * position.
	 */
	private List<Question> questions;
	
	private CustomGridView mClassificationListView;
	private ClassificationListAdapter adapter;
	/**
	 * Filled once per activity instance by getClassification, which never clears it, so each item
	 * is added only once.
	 */
	private List<QuestionClass> classification; 
	
	private ImageLoader universalimageloader;
	
	/**
	 * Empty-state image, decoded from an asset and made visible only after a reply whose I_p_3
	 * count is "0".
	 */
	private ImageView noImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenba);
		
		noImageView = (ImageView) findViewById(R.id.wenba_questions_image);
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("nodata6.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeStream(is);
		noImageView.setImageBitmap(bmp);
		
		mBreakImageView = (ImageView) findViewById(R.id.wenba_break_image);
		mAllTextView = (TextView) findViewById(R.id.wenba_gengduo_text);
		
		mBreakImageView.setOnClickListener(mClickListener);
		mAllTextView.setOnClickListener(mClickListener);
		
		// Must be set before any adapter's getView runs, because both adapters call displayImage
		// on it.
		universalimageloader = ImageloaderTool.initImageLoader(this);
		
		mListView = (CustomGridView) findViewById(R.id.wenba_fansquestion_listview);
		
		findViewById(R.id.wenba_sear_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WenbaActivity.this, QueryWenbaActivity.class));
			}
		});
		
		questions = new ArrayList<Question>();
		
		// An empty adapter is attached now so the grid has an adapter before the first reply
		// arrives.
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes questions directly, because ListAdapter serves rows from the
				// same list.
				Question question = questions.get(position);
				String questionID = question.getId();
				
				Intent intent = new Intent(WenbaActivity.this,BlogReturnActivity.class);
				intent.putExtra("id", questionID);
				startActivity(intent);
			}
		});
		
		classification = new ArrayList<QuestionClass>();
		
		mClassificationListView = (CustomGridView) findViewById(R.id.wenba_questionclassification_listview);
		mClassificationListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String classId = classification.get(position).getId();
				String className = classification.get(position).getName();
				
				Intent intent = new Intent(WenbaActivity.this,QuestionClassActivity.class);
				intent.putExtra("title", className);
				intent.putExtra("isFans", "0");
				// The category id travels under the "sort" key, and isFans is fixed to "0" for
				// every category.
				intent.putExtra("sort", classId); 
				startActivity(intent);
			}
		});
		
		// Categories load only here and are not reloaded on resume, unlike the question list.
		try {
			getClassification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, including the first one after onCreate, so returning from
			// another screen refetches the questions.
			getFansQuestionAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The intent is built for every click but only the "more" branch starts it; the back
			// branch simply finishes.
			Intent intent = new Intent(WenbaActivity.this,QuestionActivity.class);
			
			switch (v.getId()) {
			case R.id.wenba_break_image:
				finish();
				break;
			case R.id.wenba_gengduo_text:
				intent.putExtra("title", "我的问题");
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	private void getFansQuestionAll() throws Exception {
		// Clearing and notifying first keeps the grid from showing old rows while the new request
		// is pending.
		questions.clear();
		mListAdapter.notifyDataSetChanged();
		
		URL url = new URL("http://service.example/Service.asmx/List_Blog");
		
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// The stored "params" preference value is appended unchanged as the u field; the other
		// fields are fixed in this string.
		final String params = "I_p_1=1&I_p_2=4&i_IsFun=0&i_IsHot=0&i_IsNew=0&i_User=0&i_IsParnter=1&i_IsReplay=0&i_Sort=0&i_Key=&u="+rsaParams;
		
		
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// If the post throws, txt stays null and onPostExecute receives null.
					txt = HttpTool.loginPost(url, params, WenbaActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			
			@Override
			protected void onPostExecute(String result) { 
				// With a null or malformed reply the JSONArray constructor throws, num stays "",
				// the grid is rebuilt empty and the empty-state image is left as it was.
				String num = "";
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					num = jsonObject.getString("I_p_3");
					jsonArray = jsonObject.getJSONArray("I_List");
					// A parse failure partway through stops the loop, but questions added before
					// it stay in the list and are displayed.
					for (int i = 0; i < jsonArray.length(); i++) {
						Question question = new Question();
						jsonObject = jsonArray.getJSONObject(i);
						
						String id = jsonObject.getString("id");
						String baby_name = jsonObject.getString("baby_name");
						String content = jsonObject.getString("i_content");
						
						String i_replay_partner_num = jsonObject.getString("i_replay_partner_num");
						
						// A reply count of exactly "0" gets the blue label; any other string, "3"
						// for example, gets the gray label.
						if (i_replay_partner_num.equals("0")) {
							question.setHuifu("未回复");
							question.setColor(getResources().getColor(R.color.blue));
						}else {
							question.setHuifu("已回复");
							question.setColor(getResources().getColor(R.color.mgray));
						}
						
						String[] array = HttpTool.getPicArrays(jsonObject, "baby_face", "i_p");
						
						question.setBabyName(baby_name);
						// Uses the first picture URL from getPicArrays, or "" when it returns null
						// or an empty array.
						question.setBabyPix(array!=null&&array.length>0?array[0]:"");
						question.setId(id);
						question.setpContent(content);
						questions.add(question);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A new adapter is attached instead of calling notifyDataSetChanged on the old
				// one; either way the grid redraws from questions.
				mListAdapter = new ListAdapter();
				mListView.setAdapter(mListAdapter);
				
				if (num.equals("0")) {
					noImageView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
	
	private void getClassification() throws Exception {
		URL url = new URL("http://service.example/Service.asmx/Show_Blog_Sort");
		
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// Posts an empty body; a failed post leaves txt null, so parsing in
					// onPostExecute throws and the category grid stays empty.
					txt = HttpTool.loginPost(url,"",WenbaActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			
			@Override
			protected void onPostExecute(String result) { 
				try {
					// Categories sit two levels down: the first element's i_List_1, whose first
					// element holds the i_list_2 array with one object per category.
					JSONArray jsonArray1 = new JSONArray(result);
					JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
					JSONArray jsonArray2 = jsonObject1.getJSONArray("i_List_1");
					jsonObject1 = jsonArray2.getJSONObject(0);
					jsonArray2 = jsonObject1.getJSONArray("i_list_2");
					
					for (int i = 0; i < jsonArray2.length(); i++) {
						QuestionClass questionClass = new QuestionClass();
						JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
						
						questionClass.setId(jsonObject2.getString("id"));
						questionClass.setName(jsonObject2.getString("i_name"));
						String[] pics = HttpTool.getPicArrays(jsonObject2, "i_pic", "i_p");
						String pic = pics!=null&&pics.length>0?pics[0]:"";
						questionClass.setPic(pic);
						
						// sub-category names joined with " | "
						String sub = "";
						JSONArray jsonArray3 = jsonObject2.getJSONArray("i_list_3");
						// The separator goes after every name except the last: names "A", "B", "C"
						// give "A | B | C", one name gives "A", and an empty i_list_3 gives "".
						for (int m = 0; m < jsonArray3.length(); m++) {
							JSONObject jsonObject3 = jsonArray3.getJSONObject(m);
							if (m<jsonArray3.length()-1) {
								sub+=jsonObject3.getString("i_name")+" | ";
							}else {
								sub+=jsonObject3.getString("i_name");
							}
						}
						questionClass.setSub(sub);
						
						// A category is added only after its name, picture and sub-names all
						// parse, so a failure partway through leaves out that category and the
						// ones after it.
						classification.add(questionClass);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				adapter = new ClassificationListAdapter();
				mClassificationListView.setAdapter(adapter);
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The cache is cleared here and again in onStop, so it is emptied whenever the screen
		// leaves the foreground.
		ImageloaderTool.clearCache();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		ImageloaderTool.clearCache();
	}
	
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questions.size();
		}
		
		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is rebuilt.
			return position;
		}
		
		@Override
		public View getView(int position, View conView, ViewGroup group) {
			ViewHolder vh;
			// Row views are inflated only when the grid has none to recycle; recycled rows reuse
			// the views cached in their tag.
			if (conView==null) {
				conView = getLayoutInflater().inflate(R.layout.question_listview_item, group,false);
				vh = new ViewHolder();
				vh.mImageView = (ImageView) conView.findViewById(R.id.question_babypix_text);
				vh.mTextView = (TextView) conView.findViewById(R.id.question_name_text);
				vh.mHuifuTextView = (TextView) conView.findViewById(R.id.question_huifu_text);
				conView.setTag(vh);
			}else {
				vh = (ViewHolder) conView.getTag();
			}
			
			Question question = questions.get(position);
			vh.mTextView.setText(question.getpContent());
			vh.mHuifuTextView.setText(question.getHuifu());
			// The label color comes from the Question object, because it was resolved from
			// resources while the reply was parsed.
			vh.mHuifuTextView.setTextColor(question.getColor());
			
			// The same default drawable is passed for all three image options, so an empty URL
			// still leaves a placeholder avatar.
			universalimageloader.displayImage(question.getBabyPix(), vh.mImageView, ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			
			return conView;
		}
	}
	
	class ClassificationListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return classification.size();
		}
		
		@Override
		public Object getItem(int position) {
			return classification.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View conView, ViewGroup group) {
			ClassViewHolder vh;
			if (conView==null) {
				conView = getLayoutInflater().inflate(R.layout.question_class_listview_item, group,false);
				vh = new ClassViewHolder();
				vh.mImageView = (ImageView) conView.findViewById(R.id.questionclass_babypix_text);
				vh.mNameView = (TextView) conView.findViewById(R.id.questionclass_name_text);
				vh.mSubTextView = (TextView) conView.findViewById(R.id.questionclass_sub_text);
				conView.setTag(vh);
			}else {
				vh = (ClassViewHolder) conView.getTag();
			}
			
			QuestionClass question = classification.get(position);
			vh.mNameView.setText(question.getName());
			vh.mSubTextView.setText(question.getSub());
			
			// Category pictures use the same loader and placeholder as question avatars; an empty
			// pic string shows the placeholder.
			universalimageloader.displayImage(question.getPic(), vh.mImageView, ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren, R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			
			return conView;
		}
	}
	
	/**
	 * Cached in each row view's tag so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
		TextView mHuifuTextView;
	}
	
	class ClassViewHolder {
		ImageView mImageView;
		TextView mNameView;
		TextView mSubTextView;
	}

}
