/*
 * Shows the reply thread for one item as a paged list. onCreate reads the item id from the intent
 * and requests page 1, and each load-more gesture advances page and requests the next one. getData
 * posts the page, the id and the stored "params" value off the main thread, then parses the JSON
 * in onPostExecute into Question objects. These are appended to the shared questions list that
 * CommentListAdapter renders. The lou counter persists across pages so floor numbers keep rising,
 * and only floor 1 shows the header block with the parent item's name, picture, text and time.
 */
package com.example.hotstreet.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 所有评论
 * 
 */
public class CommentActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private EditText mHuifuEditText;
	/**
	 * Backing list for the adapter, appended by both getData and the reply button and never
	 * cleared, so loaded pages accumulate.
	 */
	private List<Question> questions = new ArrayList<Question>();
	private XListView mListView;
	private CommentListAdapter adapter;
	/**
	 * Page last requested; starts at 1 and only grows in onLoadMore.
	 */
	private int page = 1;
	/**
	 * Next floor number to hand out, shared by every load, so after ten rows on page 1 the first
	 * row of page 2 gets 11; the value 1 also marks the one row that shows the header.
	 */
	private int lou = 1;
	private String id;
	private ImageLoader universalimageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		mHuifuEditText = (EditText) findViewById(R.id.comm_edit_edittext);
		id = getIntent().getStringExtra("id");
		findViewById(R.id.comm_huifu_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Appends a Question holding only the typed text to the local list and
						// redraws; no request is made here and its other fields stay unset.
						String pContent = mHuifuEditText.getText().toString();
						Question question = new Question();
						question.setpContent(pContent);
						questions.add(question);
						adapter.notifyDataSetChanged();
					}
				});
		mListView = (XListView) findViewById(R.id.comment_listview);
		// Load-more is on and pull-refresh is off, so onLoadMore drives paging and onRefresh stays
		// empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		// The adapter must be attached before the first getData, because onPostExecute notifies
		// it.
		adapter = new CommentListAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		try {
			getData(page, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.comment_break_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommentActivity.this.finish();
					}
				});
	}

	private void getData(int page, String id) throws Exception {
		final URL url = new URL(
				"http://service.app.example/Service.asmx/List_Partner_Ask_Return");
		String u = SharedPrefrencesTool.getString(this, "params");
		// The page number goes in I_p_1 and a fixed 10 in I_p_2; u is whatever was saved under
		// "params".
		final String params = "I_p_1=" + page + "&I_p_2=10&id=" + id
				+ "&u=" + u;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// On failure txt stays null and is returned as is; onPostExecute's parse then
					// throws and is caught there.
					txt = HttpTool.loginPost(url, params, CommentActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Header fields default to empty strings so every row still gets values when
					// msg is not "List_Partner_Ask_List".
					String i_content = "", i_otime = "", baby_name = "", baby_face = "";
					JSONArray jsonArray1 = new JSONArray(result);
					JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
					String msg = jsonObject1.getString("msg");
					if ("List_Partner_Ask_List".equals(msg)) {
						baby_name = jsonObject1.getString("baby_name");
						i_content = jsonObject1.getString("i_content");
						i_otime = jsonObject1.getString("i_otime");
						baby_face = jsonObject1.getString("baby_face");
					}
					// The reply array is read whether or not msg matched.
					JSONArray array = jsonObject1.getJSONArray("I_List");
					for (int idx = 0; idx < array.length(); idx++) {
						JSONObject jsonObject = array.getJSONObject(idx);
						Question question = new Question();
						String pId = jsonObject.getString("id");
						String pContent = jsonObject.getString("i_content");
						String pOtime = jsonObject.getString("i_otime");
						String pUser_type = jsonObject.getString("i_user_type");
						String pUser_name = jsonObject.getString("i_user_name");
						String pUser_face = jsonObject.getString("i_user_face");
						question.setpContent(pContent);
						question.setpId(pId);
						question.setpOtime(pOtime);
						question.setpUser_face(pUser_face);
						question.setpUser_name(pUser_name);
						question.setpUser_type(pUser_type);
						question.setBabyName(baby_name);
						question.setBabyPix(baby_face);
						question.setTime(i_otime);
						question.setName(i_content);
						// Only the very first floor of the whole thread shows the title layout;
						// later pages never do, because lou is already past 1.
						question.setpVisibility(lou == 1 ? View.VISIBLE
								: View.GONE);
						// Post-increment: this row takes the current number and the counter moves
						// on, e.g. 5 here leaves lou at 6.
						question.setpLou(String.valueOf(lou++));
						// User type "0" hides the expert badge but keeps its space (INVISIBLE);
						// any other type shows it.
						question.setIsVisibZhuanjia("0".equals(pUser_type) ? View.INVISIBLE
								: View.VISIBLE);
						questions.add(question);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}

		}.execute();
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		LinearLayout mTitleLayout;
		TextView mpContentTextView;
		TextView mpTimeTextView;
		TextView mLouTextView;
		TextView mpNameTextView;
		TextView mBabyNameTextView;
		TextView mContentTextView;
		TextView mTimeTextView;
		ImageView mpPicImageView;
		ImageView mBabyPicImageView;
		ImageView mZhuanjiaImageView;// 专家标识是否隐藏
	}

	class CommentListAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and bind the holder only when no recycled row is supplied; otherwise reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_discuss_item, parent, false);
				holder = new ViewHolder();
				holder.mLouTextView = (TextView) convertView
						.findViewById(R.id.discuss_list_lou_text);
				holder.mTitleLayout = (LinearLayout) convertView
						.findViewById(R.id.comm_title_layout);
				holder.mpContentTextView = (TextView) convertView
						.findViewById(R.id.commitem_pcontent_text);
				holder.mpTimeTextView = (TextView) convertView
						.findViewById(R.id.commitem_ptime_text);
				holder.mpNameTextView = (TextView) convertView
						.findViewById(R.id.commitem_pname_text);
				holder.mBabyNameTextView = (TextView) convertView
						.findViewById(R.id.commitem_babyname_text);
				holder.mContentTextView = (TextView) convertView
						.findViewById(R.id.commitem_content_text);
				holder.mTimeTextView = (TextView) convertView
						.findViewById(R.id.commitem_babytime_text);
				holder.mpPicImageView = (ImageView) convertView
						.findViewById(R.id.commitem_pic_image);
				holder.mBabyPicImageView = (ImageView) convertView
						.findViewById(R.id.commitem_babypic_image);
				holder.mZhuanjiaImageView = (ImageView) convertView
						.findViewById(R.id.commitem_zhuanjia_image);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			Question question = questions.get(position);
			holder.mpContentTextView.setText(question.getpContent());
			holder.mpTimeTextView.setText(question.getpOtime());
			holder.mLouTextView.setText(question.getpLou() + "楼");
			holder.mTitleLayout.setVisibility(question.getpVisibility());
			holder.mZhuanjiaImageView.setVisibility(question.getIsVisibZhuanjia());
			holder.mpNameTextView.setText(question.getpUser_name());
			// The face field is a relative path appended to a fixed host; the same default avatar
			// drawable is passed for all three placeholder cases.
			universalimageloader.displayImage("http://www.app.example"
					+ question.getpUser_face(), holder.mpPicImageView,
					ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren,
							R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			universalimageloader.displayImage("http://www.app.example"
					+ question.getBabyPix(), holder.mBabyPicImageView,
					ImageloaderTool.getFadeOptions(R.drawable.touxiangmoren,
							R.drawable.touxiangmoren, R.drawable.touxiangmoren));
			holder.mBabyNameTextView.setText(question.getBabyName());
			holder.mContentTextView.setText(question.getName());
			holder.mTimeTextView.setText(question.getTime());
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader cache when the screen closes.
		ImageloaderTool.clearCache();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so each load-more asks for the next page after
		// the last one requested.
		page++;
		try {
			getData(page, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
