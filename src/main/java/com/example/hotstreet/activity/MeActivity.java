/*
 * Shows the logged-in user's profile screen. Each time the screen resumes, it sends the stored
 * "params" value to the Show_UserInfo service in the background. It copies the first element of
 * the JSON reply into a User object and the name field, then downloads the face picture in a
 * second background task. Click listeners send each profile row to another screen, choosing the
 * target from the User object, the fetched i_sort or stored preference keys. The version row runs
 * its own request and offers a link, and the back key asks before opening the login screen.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.User;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends Activity {
	private LinearLayout mBianjiLayout;
	private TextView mBianjiTextView;
	private LinearLayout mPassLayout;
	private LinearLayout mWomenLayout;
	private LinearLayout mWeiZhanLayout;
	private Button mTuichuButton;
	private LinearLayout mAddVipLayout;
	private LinearLayout mBanbenLayout;
	private ImageView mImageView;
	private TextView mNameTextView;
	/**
	 * Face picture URL, written by the profile parse and read by the image download task. It stays
	 * null until a reply gets as far as the face field.
	 */
	private String path;
	/**
	 * Starts empty, so the weizhan row opens WeiZhanActivity until a parsed reply sets it to "1".
	 */
	private String i_sort = "";
	/**
	 * Filled one field at a time during parsing and passed serialized to ComHomePagerActiviy.
	 * Fields set before a failing key keep their new values, and later fields keep their old ones.
	 */
	private User user = new User();

	private List<ImageView> mButtonList = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		mBianjiTextView = (TextView) findViewById(R.id.me_bianji_text);
		mPassLayout = (LinearLayout) findViewById(R.id.me_passwrod_layout);
		mWomenLayout = (LinearLayout) findViewById(R.id.me_women_layout);
		mWeiZhanLayout = (LinearLayout) findViewById(R.id.me_weizhan_layout);
		mTuichuButton = (Button) findViewById(R.id.me_tuichu_button);
		mBianjiLayout = (LinearLayout) findViewById(R.id.me_bianji_layou);
		mAddVipLayout = (LinearLayout)findViewById(R.id.me_addvip_layout);
		mBanbenLayout = (LinearLayout)findViewById(R.id.me_banben_layout);


		mBanbenLayout.setOnClickListener(mClickListener);
		mWeiZhanLayout.setOnClickListener(mClickListener);
		mPassLayout.setOnClickListener(mClickListener);
		mWomenLayout.setOnClickListener(mClickListener);
		mTuichuButton.setOnClickListener(mClickListener);
		mAddVipLayout.setOnClickListener(mClickListener);
		mBianjiLayout.setOnClickListener(mClickListener);

		mImageView = (ImageView) findViewById(R.id.me_pix_imageview);
		mNameTextView = (TextView) findViewById(R.id.me_name_text);
		// 初始化底部按钮
		mButtonList
				.add((ImageView) this.findViewById(R.id.me_btn1));
		mButtonList
				.add((ImageView) this.findViewById(R.id.me_btn2));
		mButtonList
				.add((ImageView) this.findViewById(R.id.me_btn3));
		mButtonList
		.add((ImageView) this.findViewById(R.id.me_btn4));
		// The bound of 4 matches the four images added above. mButtonClickListener handles only
		// me_btn1 to me_btn3, so a tap on me_btn4 reaches its default branch and does nothing.
		for (int i = 0; i < 4; i++) {
			mButtonList.get(i).setOnClickListener(
					mButtonClickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just on creation, so coming back from any screen started here
		// fetches the profile again. Exceptions are only printed, and the views keep what they
		// showed before.
		try {
			doPost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void doPost() throws Exception {
		URL url = new URL("http://service.hotstreet.example/Service.asmx/Show_UserInfo");
		String params;
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// The body is "u=" followed by the stored value exactly as stored; nothing is encoded
		// here.
		params = "u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// On failure txt stays null and null is returned, so parsing in onPostExecute
					// fails inside its catch-all.
					txt = HttpTool.loginPost(url, params, MeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			// Runs on the UI thread and reads only element 0 of the array. Each getString throws
			// on a missing key, which stops the remaining assignments, but the image task below
			// still starts.
			protected void onPostExecute(String result) {

				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					// Aborts parsing when the response carries no "msg" field
					jsonOb.getString("msg");

					String i_name = jsonOb.getString("i_name");
					mNameTextView.setText(i_name);
					user.setName(i_name);

					String[] faces = HttpTool.getPicArrays(jsonOb,
							"i_face", "i_p");
					// Takes the first picture URL, or "" when the helper returns null or an empty
					// array.
					path = (faces != null && faces.length > 0) ? faces[0] : "";
					user.setFace(path);

					String i_tel = jsonOb.getString("i_tel");
					user.setTel(i_tel);

					i_sort = jsonOb.getString("i_sort");
					user.setSort(i_sort);

					String i_industry = jsonOb.getString("i_industry");
					user.setIndustry(i_industry);

					String i_sex = jsonOb.getString("i_sex");
					user.setSex(i_sex);

					String i_company = jsonOb.getString("i_company");
					user.setCompany(i_company);

					String i_qq = jsonOb.getString("i_qq");
					user.setQq(i_qq);

					String i_weixin = jsonOb.getString("i_weixin");
					user.setWeixin(i_weixin);

					String i_city = jsonOb.getString("i_city");
					user.setCity(i_city);

					String i_photo_list = jsonOb.getString("i_photo_list");
					user.setPhoto_list(i_photo_list);

					String i_intr = jsonOb.getString("i_intr");
					user.setIntr(i_intr);

					String[] photolist = HttpTool.getPicArrays(jsonOb,
							"i_photo_list", "i_p");

					user.setPhotolist(photolist);
					user.setAddress(jsonOb.getString("i_address"));
					user.setEmail(jsonOb.getString("i_email"));

					String[] erweimas = HttpTool.getPicArrays(jsonOb,
							"i_weinxin_pic", "i_p");
					user.setErweima(erweimas != null && erweimas.length > 0 ? erweimas[0]
							: "");
					user.setWeb(jsonOb.getString("i_web"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts after parsing whatever its outcome. If path is null or "", new URL
				// throws, bm stays null, and setImageBitmap(null) leaves the image view empty.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bm = null;
						try {
							URL url = new URL(path);
							bm = HttpTool.downloadImage(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bm;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						mImageView.setImageBitmap(result);
					}
				}.execute();
			};

		}.execute();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A SORT_KEY of "1" opens MyDataActivity and "2" opens MyDataPerActivity; any other
			// stored value does nothing.
			case R.id.me_bianji_layou:
				String s = SharedPrefrencesTool.getString(MeActivity.this,
						"SORT_KEY");
				if (s.equals("1")) {
					Intent mDataIntent = new Intent(MeActivity.this,
							MyDataActivity.class);
					startActivity(mDataIntent);
				} else if (s.equals("2")) {
					Intent mDataIntent = new Intent(MeActivity.this,
							MyDataPerActivity.class);
					startActivity(mDataIntent);
				}
				break;
			case R.id.me_weizhan_layout:
				// i_sort comes from the last parsed reply. For "1" the whole User object is passed
				// on; otherwise WeiZhanActivity gets the same URL string and "u=" body that doPost
				// sends.
				if (i_sort.equals("1")) {
					Intent mHomePager = new Intent(MeActivity.this,
							ComHomePagerActiviy.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					mHomePager.putExtras(bundle);
					startActivity(mHomePager);
				} else {
					String rsaParams = SharedPrefrencesTool.getString(
							MeActivity.this, "params");
					String params = "u=" + rsaParams;
					String urlstr = "http://service.hotstreet.example/Service.asmx/Show_UserInfo";
					Intent in = new Intent(MeActivity.this,
							WeiZhanActivity.class);
					in.putExtra("params", params);
					in.putExtra("urlstr", urlstr);
					startActivity(in);
				}

				break;
			case R.id.me_passwrod_layout:
				// 转到修改密码页面
				startActivity(new Intent(MeActivity.this,UpPasswordActivity.class));
				break;
			case R.id.me_addvip_layout:
				startActivity(new Intent(MeActivity.this,AddFansVIPActivity.class));
				break;
			case R.id.me_banben_layout://检测版本
				try {
				URL url = new URL("http://service.hotstreet.example/Service.asmx/Show_Version");
				// The version request sends an empty body and runs off the UI thread like the
				// profile request.
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... arg0) {
						try {
							txt = HttpTool.loginPost(url, "", MeActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return txt;
					}

					protected void onPostExecute(String result) {
						Log.e("", "版本更新result"+result);
						String i_Version_Name_Android = "";
						String i_Version_Url_Android = "";

						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(result);
							JSONObject jsonOb = (JSONObject) jsonArray.get(0);
							i_Version_Name_Android = jsonOb.getString("i_Version_Name_Android");
							i_Version_Url_Android = jsonOb.getString("i_Version_Url_Android");
							
						} catch (Exception e1) {
							e1.printStackTrace();
							// A failed or missing reply ends here, so neither the dialog nor the
							// toast appears.
							return;
						}
						// The stored version is read under a key equal to the service URL string.
						// Any difference from the reply's name shows the dialog, not just a higher
						// version.
						String version = SharedPrefrencesTool.getString(
								MeActivity.this,"http://service.hotstreet.example/Service.asmx/Show_Version");
						if (!version.equals(i_Version_Name_Android)) {
							// Copied into a final local so the anonymous listener can capture it.
							final String url = i_Version_Url_Android;
							new AlertDialog(MeActivity.this)
							.builder()
							.setTitle("检测到新版本是否更新？")
							.setMsg("最新版本为“辣妈街”"+i_Version_Name_Android)
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Hands the download link to whichever app handles ACTION_VIEW
									// for that URI.
									intent.setAction("android.intent.action.VIEW"); 
									Uri content_url = Uri.parse(url); 
									intent.setData(content_url); 
									startActivity(intent); 
								}
							})
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
							
						}else {
							
							Toast.makeText(MeActivity.this, "当前版本已是最新版本", Toast.LENGTH_LONG).show();
						}
					};

				}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.me_women_layout:
				startActivity(new Intent(MeActivity.this,TTActivity.class));
				break;
			case R.id.me_tuichu_button:
				// Only starts LoginActivity. This activity is not finished here, so it stays on
				// the back stack.
				Intent breakIntent = new Intent(MeActivity.this,
						LoginActivity.class);
				startActivity(breakIntent);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.me_btn1:
				startActivity(new Intent(MeActivity.this,
						MainInterfaceActivity.class));
				break;
			case R.id.me_btn2:
				startActivity(new Intent(MeActivity.this,
						LamajingMeActivity.class));
				break;
			case R.id.me_btn3:
				String i_vertify = SharedPrefrencesTool.getString(MeActivity.this, "SORT_VERTIFY");
				// Writing "1".equals(...) keeps a null preference value from throwing. Users
				// without "1" are sent to AuthenticationActivity with the "nodata3.png" extra.
				if ("1".equals(i_vertify)) {
					Intent mTuiIntent = new Intent(MeActivity.this, PopularizeActivity.class);
					startActivity(mTuiIntent);
				}else{
					Intent inte = new Intent(MeActivity.this, AuthenticationActivity.class);
					inte.putExtra("uri", "nodata3.png");
					startActivity(inte);
				}
				break;
			default:
				break;
			}
		}
	};
	 //设置退出对话框
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // A repeat count of 0 reacts only to the first key-down of a press, so holding back does
        // not stack dialogs. Returning true consumes the event, so the default back handling,
        // which would finish the activity, never runs. Confirm opens LoginActivity, and cancel
        // adds no action of its own.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && event.getRepeatCount() == 0) {  
        	new AlertDialog(MeActivity.this)
			.builder()
			.setTitle("是否退出登录")
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
 
					startActivity(new Intent(MeActivity.this,LoginActivity.class));
				}
			})
			.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
        	return true;
        }  
        // Every key other than back keeps the default behaviour.
        return super.onKeyDown(keyCode, event);  
    }  
}
