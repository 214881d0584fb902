/*
 * Loads the user's profile from a remote service and lets the user edit it field by field,
 * including an avatar and a grid of photos. doPost fetches the record, fills the text views and
 * the i_ fields, and downloads the avatar and photos into mImages, which MyAdapter shows with an
 * add tile kept last. Taps go through one shared listener to an editor screen, a city picker, a
 * sex sheet or camera and gallery chooser sheets. Images return through onActivityResult and the
 * system crop screen, which always writes header.png on external storage. Single fields are posted
 * through setData; on leaving, saveImage uploads the whole grid and posts the joined path list.
 */
package com.example.hotstreet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.CollapsibleTextView;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.CustomGridView;
import com.example.hotstreet.utils.HttpTool;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network work runs in AsyncTasks, and their onPostExecute callbacks read and write the fields
 * below on the UI thread.
 */
public class MyDataPerActivity extends BaseActivity {

	private CustomGridView mImageGridView;
	private ImageView mPixImageView;
	private LinearLayout mNameLayout;
	private LinearLayout mPhonLayout;
	private LinearLayout mSexLayout;
	private LinearLayout mDistrictLayout;
	private LinearLayout mCompanyLayout;
	private LinearLayout mQQLayout;
	private LinearLayout mWeixinLayout;
	private LinearLayout mDizhiLayout;
	private TextView mNameTextView;
	private TextView mTelTextView;
	private TextView mCityTextView;
	private TextView mSexTextView;
	private TextView mIndustryTextView;
	private TextView mCompanyTextView;
	private CollapsibleTextView mIntroducetxtTextView;
	private TextView mQQTextView;
	private TextView mWeixinTextView;
	private TextView mDizhiTextView;
	/**
	 * Both this layout and the collapsible text inside it open the introduction editor, so either
	 * can be tapped.
	 */
	private LinearLayout jianjieLayout;// 个人简介LinearLayout

	/**
	 * Grid contents in display order; after a load the last entry is always bm, the add tile, and
	 * downloaded or cropped photos are inserted in front of it.
	 */
	private List<Bitmap> mImages;// 展示的图片集
	/**
	 * Add-tile bitmap decoded once in onCreate and re-added by doPost after each reload.
	 */
	private Bitmap bm;
	private MyAdapter myAdapter;
	/**
	 * Avatar URL taken from the first i_face entry; the avatar download task reads it after the
	 * profile has been parsed.
	 */
	private String path;
	/**
	 * Pieces of the joined photo path list built by saveImage; this method only appends to strs
	 * and photopath.
	 */
	private List<String> strs = new ArrayList<String>();
	private String photopath = "";
	/**
	 * Last values loaded from the server; the edit handlers pass them to EditActivity as the
	 * starting text.
	 */
	String msg = "", i_name = "", i_face = "", i_tel = "", i_sort = "",
			i_industry = "", i_sex = "", i_company = "", i_intr = "",
			i_qq = "", i_weixin = "", i_city = "", i_address = "";

	/**
	 * Photo URLs from the last load; starts empty and is reset to empty when the server lists
	 * none, so the download loop can always read its length.
	 */
	private String[] strarray = new String[0];
	/**
	 * Shown by doPost and dismissed only when the avatar download finishes.
	 */
	private ProgressDialog progress;// 加载进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_per_data);
		mImageGridView = (CustomGridView) findViewById(R.id.per_iamges_gridview);
		mPixImageView = (ImageView) findViewById(R.id.per_data_pix_imageview);
		mNameLayout = (LinearLayout) findViewById(R.id.per_data_name_layout);
		mPhonLayout = (LinearLayout) findViewById(R.id.per_data_phone_layout);
		mSexLayout = (LinearLayout) findViewById(R.id.per_data_sex_layout);
		mDistrictLayout = (LinearLayout) findViewById(R.id.per_data_district_layout);
		mCompanyLayout = (LinearLayout) findViewById(R.id.per_data_company_layout);
		mQQLayout = (LinearLayout) findViewById(R.id.per_data_qq_layout);
		mWeixinLayout = (LinearLayout) findViewById(R.id.per_data_weixin_layout);
		mDizhiLayout = (LinearLayout) findViewById(R.id.per_data_dizhi_layout);
		jianjieLayout=(LinearLayout) findViewById(R.id.per_data_jianjietxt_layout);
		// Every editable row shares mClickListener, which branches on the view id.
		jianjieLayout.setOnClickListener(mClickListener);
		
		mPixImageView.setOnClickListener(mClickListener);
		mNameLayout.setOnClickListener(mClickListener);
		mPhonLayout.setOnClickListener(mClickListener);
		mSexLayout.setOnClickListener(mClickListener);
		mDistrictLayout.setOnClickListener(mClickListener);
		mCompanyLayout.setOnClickListener(mClickListener);
		mQQLayout.setOnClickListener(mClickListener);
		mWeixinLayout.setOnClickListener(mClickListener);
		mDizhiLayout.setOnClickListener(mClickListener);

		findViewById(R.id.per_data_back_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The photo grid is uploaded and saved before the screen closes; the
						// upload keeps running after finish.
						saveImage();
						finish();
					}
				});

		mNameTextView = (TextView) findViewById(R.id.per_data_name_text);
		mSexTextView = (TextView) findViewById(R.id.per_data_sex_text);
		mCompanyTextView = (TextView) findViewById(R.id.per_data_gongsi_text);
		mIntroducetxtTextView = (CollapsibleTextView) findViewById(R.id.per_data_jianjietxt_text);
		mIntroducetxtTextView.setOnClickListener(mClickListener);
		mQQTextView = (TextView) findViewById(R.id.per_data_qq_text);
		mWeixinTextView = (TextView) findViewById(R.id.per_data_weixin_text);
		mTelTextView = (TextView) findViewById(R.id.per_data_dianhua_text);
		mCityTextView = (TextView) findViewById(R.id.per_data_diqu_text);
		mIndustryTextView = (TextView) findViewById(R.id.per_data_hangye_text);
		mDizhiTextView = (TextView) findViewById(R.id.per_data_dizhi_text);

		mImages = new ArrayList<Bitmap>();
		// Decoded before the adapter is set because doPost appends this bitmap as the last grid
		// item.
		bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_addimg);

		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);

		try {
			// Any error thrown while starting the load is only printed, leaving the views empty.
			doPost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 选择城市-地区
	 */
	private void getDistric() {
		Intent intent = new Intent(MyDataPerActivity.this,
				ActivitySelectCity.class);
		// The city picker returns its choice through onActivityResult, where it is matched on the
		// result code 99.
		startActivityForResult(intent, 99);
	}

	private void mStartActivity(String txt, String content) {
		Intent intent = new Intent(MyDataPerActivity.this, EditActivity.class);
		intent.putExtra("title", txt);
		intent.putExtra("content", content);
		// EditActivity gets a title and the current value; when it returns EDIT_RESULT_CODE,
		// onActivityResult reloads the whole profile instead of reading the edited text.
		startActivityForResult(intent, Constant.MYDATA_START_CODE);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.per_data_pix_imageview:
				// Avatar sheet: the first item captures into header.png, and the second opens the
				// gallery through startPhoto(2); both lead to the 1:1 crop.
				new ActionSheetDialog(MyDataPerActivity.this)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File file = new File(Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "header.png");
										Uri uri = Uri.fromFile(file);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent, Constant.REQUEST_CAMERA_CODE);
									}
								})
						.addSheetItem("从相册中获取", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										startPhoto(2);
									}
								}).show();
				break;
			case R.id.per_data_name_layout:
				mStartActivity("编辑姓名", i_name);
				break;
			case R.id.per_data_sex_layout:
				// Sex is sent to the server and shown at once; the label is set even if setData
				// fails, because the response only checks for msg.
				new ActionSheetDialog(MyDataPerActivity.this)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("男", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										try {
											setData("i_sex", "男");
										} catch (Exception e) {
											e.printStackTrace();
										}
										mSexTextView.setText("男");
									}
								})
						.addSheetItem("女", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										try {
											setData("i_sex", "女");
										} catch (Exception e) {
											e.printStackTrace();
										}
										mSexTextView.setText("女");
									}
								}).show();
				break;
			case R.id.per_data_district_layout:
				getDistric();
				break;
			case R.id.per_data_dizhi_layout:
				mStartActivity("编辑地址", i_address);
				break;
			case R.id.per_data_qq_layout:
				mStartActivity("编辑QQ", i_qq);
				break;
			case R.id.per_data_weixin_layout:
				mStartActivity("编辑微信", i_weixin);
				break;
			case R.id.per_data_jianjietxt_layout:
			case R.id.per_data_jianjietxt_text:
				mStartActivity("个人简介", i_intr);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 个人中的资料
	 * 
	 * @throws Exception
	 */
	private void doPost() throws Exception {
		// The progress dialog is shown before the request and closed by the avatar task below, so
		// it stays up until the profile and the avatar have both finished.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final URL url = new URL(
				"http://api.example/Service.asmx/Show_UserInfo");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// The stored params preference is sent as the u argument, the same value setData uses to
		// identify the user.
		final String params = "u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {

			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// A failed request leaves txt null, and the JSON parse below throws; that
					// exception is caught and printed.
					txt = HttpTool.loginPost(url, params,
							MyDataPerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Only the first object of the returned array is read; every field is read
					// with getString, so a missing key aborts the remaining fields.
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					msg = jsonOb.getString("msg");
					i_name = jsonOb.getString("i_name");
					mNameTextView.setText(i_name);

					String[] faces = HttpTool.getPicArrays(jsonOb, "i_face",
							"i_p");
					// getPicArrays may return null or an empty array, in which case the avatar
					// path is empty and the download below fails without setting a bitmap.
					i_face = (faces != null && faces.length > 0 ? faces[0] : "");

					path = i_face;
					i_tel = jsonOb.getString("i_tel");
					mTelTextView.setText(i_tel);
					i_sort = jsonOb.getString("i_sort");
					i_industry = jsonOb.getString("i_industry_name");
					mIndustryTextView.setText(i_industry);
					i_sex = jsonOb.getString("i_sex");
					mSexTextView.setText(i_sex);
					i_company = jsonOb.getString("i_company");
					mCompanyTextView.setText(i_company);
					i_qq = jsonOb.getString("i_qq");
					mQQTextView.setText(i_qq);

					i_weixin = jsonOb.getString("i_weixin");
					mWeixinTextView.setText(i_weixin);
					i_city = jsonOb.getString("i_city");
					mCityTextView.setText(i_city);
					i_intr = jsonOb.getString("i_intr");
					mIntroducetxtTextView.setText(i_intr);
					strarray = HttpTool.getPicArrays(jsonOb, "i_photo_list",
							"i_p");
					if (strarray == null) {
						strarray = new String[0];
					}
					i_address = jsonOb.getString("i_address");
					mDizhiTextView.setText(i_address);
					// Reset the grid to just the add tile before the photo downloads insert in
					// front of it.
					mImages.clear();
					mImages.add(bm);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Walks the URLs from last to first and inserts each result at index 0. With
				// AsyncTask's default serial execution, tasks finish in start order: for [a, b, c]
				// the grid becomes [c, add], then [b, c, add], then [a, b, c, add], which keeps
				// the server order.
				for (int i = strarray.length - 1; i >= 0; i--) {
					final String p = strarray[i];
					new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... params) {
							URL url;
							Bitmap bm = null;
							try {
								url = new URL(p);
								// Runs on a worker thread; any failure is printed and null is
								// returned.
								bm = HttpTool.downloadImage(url);

							} catch (Exception e) {
								e.printStackTrace();
							}
							return bm;
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							mImages.add(0, result);
							myAdapter.notifyDataSetChanged();
						}
					}.execute();

				}

				// Started after the photo downloads, so with serial execution the progress dialog
				// closes only after every photo has loaded.
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						URL url;
						Bitmap bm = null;
						try {
							url = new URL(path);
							bm = HttpTool.downloadImage(url);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return bm;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						mPixImageView.setImageBitmap(result);
						progress.dismiss();

					}
				}.execute();

			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The city picker and the editor are recognised by the result code they return,
			// checked before and apart from the RESULT_OK branch below.
			switch (resultCode) {
			case 99:// 选择地区返回数据
				// The new city name is saved and shown from the same lngCityName extra.
				setData("i_city", data.getStringExtra("lngCityName"));
				mCityTextView.setText(data.getStringExtra("lngCityName"));
				break;
			case Constant.EDIT_RESULT_CODE:// 编辑资料界面返回
				// The editor saves on its own side, so the screen reloads everything from the
				// server to show the change.
				doPost();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
		// 结果码为成功时
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case Constant.REQUEST_CAMERA_CODE:// 拍照
			{
				// Input and output are the same file, so the cropped image replaces the camera
				// capture in header.png.
				File inputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 原图的url
				File outputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				Uri inputUri = Uri.fromFile(inputFile);
				reseSize(inputUri, outputFile);
				break;
			}
			case Constant.REQUEST_RESIZE_CODE:// 调用剪切功能后的数据
				// The 300 by 300 avatar crop is read back from header.png.
				Bitmap bm = BitmapFactory
						.decodeFile(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "header.png");
				new AsyncTask<Void, Void, String>() {

					String txt;

					@Override
					protected String doInBackground(Void... arg0) {
						try {
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bm);
							// Uploads the single cropped bitmap; msg_1 other than Err_Normal means
							// success, and msg_word_1 then holds the stored path that is saved as
							// i_face.
							String result = HttpTool.uploadManyFile(
									"http://files.example/Up.html", list);
							JSONArray ja = new JSONArray(result);
							JSONObject obj = ja.getJSONObject(0);
							if (!"Err_Normal".equals(obj.getString("msg_1"))) {
								String picPath = obj.getString("msg_word_1");
								setData("i_face", picPath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return txt;
					}

					@Override
					protected void onPostExecute(String result) {

					}
				}.execute();
				// The new avatar is shown right away, before and regardless of the upload's
				// outcome.
				mPixImageView.setImageBitmap(bm);
				break;

			case Constant.REQUEST_GALLERY_CODE:// 调用ContentProvider获取

				File outputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				// The gallery result URI is the crop input; the crop output again goes to
				// header.png.
				Uri inputUri = data.getData();
				reseSize(inputUri, outputFile);

				break;
			case Constant.REQUEST_CAMERA_PHOTO_CODE:// 拍照申请照片墙
				File photoInputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 原图的url
				File photoOutputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				Uri photoInputUri = Uri.fromFile(photoInputFile);
				// Photo-wall images use the 2:1 crop, which returns REQUEST_RESIZE2_CODE.
				photoListReseSize(photoInputUri, photoOutputFile);
				break;
			case Constant.REQUEST_GALLERY_PHOTO_CODE:
				File galleryPhotoOutputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				photoListReseSize(data.getData(), galleryPhotoOutputFile);
				break;
			case Constant.REQUEST_RESIZE2_CODE:
				Bitmap btmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "header.png");
				// Inserts just before the add tile: for [a, b, add] the size is 3, so the new
				// photo goes to index 2, giving [a, b, new, add]. Only the local grid changes; the
				// server sees it when saveImage runs.
				mImages.add(mImages.size() - 1, btmap);
				myAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUEST_CAMERA_ERWEI_CODE:
				File erweiOutputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				// Both erwei paths crop the URI returned by the earlier activity into header.png
				// and finish with REQUEST_RESIZE_ERWEI_CODE, which no case in this switch handles.
				reseErweiSize(data.getData(), erweiOutputFile);
				break;
			case Constant.REQUEST_GALLERY_ERWEI_CODE:
				File galleryErweiOutputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");// 裁剪后的图的url,前面的file就是我们的原图url
				reseErweiSize(data.getData(), galleryErweiOutputFile);
				break;
			}

		}
	}

	/**
	 * 对图片的剪裁
	 * 
	 * @param inputUri
	 *            原图的URI
	 * @param outputFile
	 *            剪裁后的图片
	 */
	private void reseSize(Uri inputUri, File outputFile) {
		// Asks the system crop activity for a square 300 by 300 image and reports back with
		// REQUEST_RESIZE_CODE, where the avatar upload starts.
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统图片剪裁功能
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);// 将输出的图片路径设置为原图的url(等于是覆盖了之前的图片)
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);
	}

	/**
	 * 对二维码的图片剪裁
	 * 
	 * @param inputUri
	 *            原图的URI
	 * @param outputFile
	 *            剪裁后的图片
	 */
	private void reseErweiSize(Uri inputUri, File outputFile) {
		// Same square 300 by 300 crop as reseSize, but the result comes back under
		// REQUEST_RESIZE_ERWEI_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统图片剪裁功能
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);// 将输出的图片路径设置为原图的url(等于是覆盖了之前的图片)
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_ERWEI_CODE);
	}

	/**
	 * "照片墙"对图片的剪裁
	 * 
	 * @param inputUri
	 *            原图的URI
	 * @param outputFile
	 *            剪裁后的图片
	 */
	private void photoListReseSize(Uri inputUri, File outputFile) {

		// Photo-wall crop: aspect 2:1 and output 600 by 300, written to the given file and
		// returned under REQUEST_RESIZE2_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统图片剪裁功能
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);// 将输出的图片路径设置为原图的url(等于是覆盖了之前的图片)
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE2_CODE);
	}

	/**
	 * id == 1 为照片墙调用, 2 为头像调用
	 * 
	 * @param id
	 */
	private void startPhoto(int id) {
		// Any openable image content is accepted; the id only chooses the request code, and ids
		// other than 1 and 2 start nothing.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		switch (id) {
		case 1:
			startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_PHOTO_CODE);
			break;

		case 2:

			startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);

			break;

		default:
			break;
		}

	}

	/**
	 * 提交个人资料设置
	 * 
	 * @param i_item
	 * @param i_value
	 * @throws Exception
	 */
	private void setData(String i_item, String i_value) throws Exception {
		// Each call changes one field on the server, named by i_item, for the user identified by
		// the stored params value.
		final URL url = new URL(
				"http://api.example/Service.asmx/Mod_UserInfo");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "u=" + rsaParams + "&i_item="
				+ URLEncoder.encode(i_item, "UTF-8") + "&i_value="
				+ URLEncoder.encode(i_value == null ? "" : i_value, "UTF-8");
		new AsyncTask<Void, Void, String>() {

			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					txt = HttpTool.loginPost(url, params,
							MyDataPerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) jsonArray.get(0);
					// The reply is only parsed to reach msg; its value is not used and failures
					// are only printed, so callers update their views on their own.
					jsonOb.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * ActionSheetDialog 显示拍照的照片并剪裁到指定大小 上传照片墙
	 */
	private void showDiaLoge() {
		// Add-tile sheet for the photo wall: the camera item leads through
		// REQUEST_CAMERA_PHOTO_CODE and the gallery item through startPhoto(1), and both end in
		// the 2:1 crop.
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						String status = Environment.getExternalStorageState();
						// The camera writes to external storage, so it is started only when
						// storage is mounted; otherwise a short toast is shown.
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator + "header.png");
							Uri uri = Uri.fromFile(file);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
						} else {
							Toast.makeText(MyDataPerActivity.this, "sdcard不可用",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.addSheetItem("从相册中获取", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startPhoto(1);
							}
						}).show();
	}

	/**
	 * 把照片墙的链接传给服务器(按顺序)
	 */
	private void saveImage() {

		// Before the first load completes the grid is empty and nothing is sent.
		if (mImages.isEmpty())
			return;
		new AsyncTask<Void, Void, String>() {

			private String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// Uploads every bitmap in mImages, including the add tile at the end.
					txt = HttpTool.uploadManyFile(
							"http://files.example/Up.html", mImages);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject;
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Reads one result object per photo and skips the trailing add tile; object i
					// holds its path under msg_word_(i+1). For three photos plus the tile, i runs
					// 0 to 2 and the pieces are "p1|", "p2|", "p3", joined as "p1|p2|p3".
					for (int i = 0; i < mImages.size() - 1; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						String picPath;
						picPath = jsonObject.getString("msg_word_" + (i + 1));
						if (i < mImages.size() - 2) {
							strs.add(picPath + "|");
						} else {
							strs.add(picPath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If any result is missing, nothing is saved, so the server keeps its previous
					// list.
					return;
				}

				for (String op : strs) {
					photopath += op;
				}
				try {
					// The joined list replaces i_photo_list on the server in grid order.
					setData("i_photo_list", photopath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * Feeds mImages to the photo grid; the last position is the add tile and all other positions
	 * are photos that can be deleted.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false disables the grid's own item clicks, so taps are handled only by the
			// listener on each ImageView.
			return false;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder vh;
			// Inflates a cell once and keeps its ImageView in a ViewHolder tag so recycled cells
			// skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_images_item, parent, false);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.images_image);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Positions 8 and up, past the eighth cell, get their image hidden.
			if (position > 7) {
				vh.mImageView.setVisibility(View.INVISIBLE);
			}

			vh.mImageView.setImageBitmap(mImages.get(position));
			vh.mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last position is the add tile and opens the photo sheet; any other
					// position asks before removing that photo.
					if (position == mImages.size() - 1) {

						showDiaLoge();
					} else {
						new AlertDialog(MyDataPerActivity.this)
								.builder()
								.setTitle("是否删除图片")
								.setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Removes only the local bitmap; the server list
												// changes when saveImage uploads the grid on
												// leaving.
												mImages.remove(position);
												myAdapter.notifyDataSetInvalidated();
											}
										})
								.setNegativeButton("取消",
										new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the single ImageView of a grid cell between getView calls.
	 */
	class ViewHolder {
		ImageView mImageView;
	}

	/**
	 * 按下了键盘上某个键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Same save-then-finish order as the back image in onCreate, so the photo list is sent
			// whichever way the user leaves.
			saveImage();
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
