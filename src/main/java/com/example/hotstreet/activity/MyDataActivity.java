/*
 * Shows and edits the signed-in user's profile. It fetches the profile from the user-info service,
 * fills the text rows, and downloads the avatar, QR-code image and photo list in background tasks.
 * Tapping a row does one of three things: it opens EditActivity, after which onActivityResult
 * reloads everything through doPost; it opens the city picker; or it starts a camera or gallery
 * step, then a crop step, whose results arrive in onActivityResult. Single-field changes go to the
 * server through setData, and the avatar and QR image are uploaded right after cropping. The photo
 * grid is uploaded as a batch by saveImage when the screen is left. Every capture and crop step
 * reads and writes the same header.png on external storage, so only one image flow can be in
 * progress at a time.
 */
package com.example.hotstreet.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity {
	// 头像,二维码
	private ImageView mPixImageView, mErWermaImageView;
	/**
	 * Grid adapter backed by mImages; once a profile load has run, the list always ends with the
	 * add-image icon, which the adapter treats as the "add" cell.
	 */
	private MyAdapter myAdapter;
	// 名称,手机号,地址,行业,QQ,微信,所在区,邮箱,网址
	private TextView mNameTextView, mTelTextView, mDizhiTextView,
			mIndustryTextView, mQQTextView, mWeixinTextView, mCityTextView,
			mEmailTextView, mWebTextView;
	private CustomGridView mImageGridView;
	private CollapsibleTextView mIntroducetxtTextView;
	/**
	 * Add-image icon decoded once in onCreate; the profile response handler places it at the end
	 * of mImages so it becomes the grid's last cell.
	 */
	private Bitmap bm;
	/**
	 * Uploaded photo paths collected by saveImage; they are concatenated into photopath, separated
	 * by '|', and sent as i_photo_list.
	 */
	private List<String> strs = new ArrayList<String>();
	private String photopath = "";
	private LinearLayout mNameLayout, mPhonLayout, mDistrictLayout,
			mErweimaLayout, mQQLayout, mWeixinLayout, mDizhiLayout,
			mEmailLayout, mWebLayout, jianjieLayout;
	private ProgressDialog progress;
	/**
	 * Bitmaps shown in the grid: downloaded or newly added photos first, the add icon last.
	 */
	private List<Bitmap> mImages;
	/**
	 * Avatar URL from the last profile load, read by the avatar download task.
	 */
	private String path;
	/**
	 * Photo-list URLs from the last load; replaced by an empty array when absent so the download
	 * loop always has something to iterate.
	 */
	private String[] strarray;
	private String i_weinxin_pic;
	/**
	 * Last values read from the server; they are passed to EditActivity as the current content
	 * when the matching row is tapped.
	 */
	String i_name = "", i_face = "", i_tel = "", i_sort = "", i_industry = "";
	String i_sex = "", i_company = "", i_intr = "", i_qq = "", i_weixin = "";
	String i_city = "", i_address = "", i_web = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		// 找控件
		mImageGridView = (CustomGridView) findViewById(R.id.mydata_iamges_gridview);
		mPixImageView = (ImageView) findViewById(R.id.me_data_pix_imageview);
		mNameLayout = (LinearLayout) findViewById(R.id.me_data_name_layout);
		mPhonLayout = (LinearLayout) findViewById(R.id.me_data_phone_layout);
		mDistrictLayout = (LinearLayout) findViewById(R.id.me_data_district_layout);
		mErweimaLayout = (LinearLayout) findViewById(R.id.me_data_erweima_layout);
		mQQLayout = (LinearLayout) findViewById(R.id.me_data_qq_layout);
		mWeixinLayout = (LinearLayout) findViewById(R.id.me_data_weixin_layout);
		mDizhiLayout = (LinearLayout) findViewById(R.id.me_data_dizhi_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.me_data_e_mail_layout);
		mWebLayout = (LinearLayout) findViewById(R.id.me_data_web_layout);
		jianjieLayout = (LinearLayout) findViewById(R.id.me_data_jianjie_layout);
		jianjieLayout.setOnClickListener(mClickListener);
		mErWermaImageView = (ImageView) findViewById(R.id.me_data_erweima_image);
		// 设置监听
		mPixImageView.setOnClickListener(mClickListener);
		mNameLayout.setOnClickListener(mClickListener);
		mPhonLayout.setOnClickListener(mClickListener);
		mDistrictLayout.setOnClickListener(mClickListener);
		mQQLayout.setOnClickListener(mClickListener);
		mWeixinLayout.setOnClickListener(mClickListener);
		mErweimaLayout.setOnClickListener(mClickListener);
		mDizhiLayout.setOnClickListener(mClickListener);
		mEmailLayout.setOnClickListener(mClickListener);
		mWebLayout.setOnClickListener(mClickListener);
		findViewById(R.id.me_data_back_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						saveImage();
						finish();
					}
				});
		// 赋值
		mNameTextView = (TextView) findViewById(R.id.me_data_name_text);
		mIntroducetxtTextView = (CollapsibleTextView) findViewById(R.id.me_data_jianjie_txt);
		mIntroducetxtTextView.setOnClickListener(mClickListener);
		mQQTextView = (TextView) findViewById(R.id.me_data_qq_text);
		mWeixinTextView = (TextView) findViewById(R.id.me_data_weixin_text);
		mTelTextView = (TextView) findViewById(R.id.me_data_dianhua_text);
		mCityTextView = (TextView) findViewById(R.id.me_data_diqu_text);
		mIndustryTextView = (TextView) findViewById(R.id.me_data_hangye_text);
		mDizhiTextView = (TextView) findViewById(R.id.me_data_dizhi_text);
		mEmailTextView = (TextView) findViewById(R.id.me_data_e_mail_text);
		mWebTextView = (TextView) findViewById(R.id.me_data_web_text);
		// 设置适配器
		mImages = new ArrayList<Bitmap>();
		bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addimg);
		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);
		// doPost declares Exception because it builds a URL; a failure here leaves the rows empty
		// and only prints the trace.
		try {
			doPost();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens ActivitySelectCity with request code 99; onActivityResult matches 99 against the
	 * result code, so the city screen must also return 99 for the chosen name to be saved.
	 */
	private void getDistric() {
		Intent intent = new Intent(this, ActivitySelectCity.class);
		startActivityForResult(intent, 99);
	}

	/**
	 * 跳转到编辑页
	 * 
	 * @param title
	 */
	private void mStartActivity(String title, String content) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// On EDIT_RESULT_CODE, onActivityResult calls doPost, so the whole profile is reloaded
		// after any edit.
		startActivityForResult(intent, Constant.MYDATA_START_CODE);
	}

	/**
	 * 获取我的资料
	 * 
	 * @throws Exception
	 */
	private void doPost() throws Exception {
		// This dialog is dismissed by the avatar and QR download tasks started after parsing, not
		// by this request itself.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final URL url = new URL(
				"http://service.app.example/Service.asmx/Show_UserInfo");
		// The stored "params" value identifies the user as the u parameter; setData sends the same
		// value.
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		final String params = "u=" + rsaParams;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// On failure txt stays null, and the JSONArray constructor in onPostExecute
					// throws; that is caught, and the image tasks below still run with whatever
					// fields were already set.
					txt = HttpTool.loginPost(url, params, MyDataActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("", "mydata result" + result);
				try {
					// The response is a JSON array whose first object carries every profile field;
					// getString throws on any missing key, which stops the remaining copying and
					// skips the mImages reset.
					JSONArray array = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) array.get(0);
					// Reading msg only requires the key to exist; its value is not used.
					jsonOb.getString("msg");
					i_name = jsonOb.getString("i_name");
					mNameTextView.setText(i_name);
					String[] faces = HttpTool.getPicArrays(jsonOb, "i_face",
							"i_p");
					// Only the first element of the returned picture array is used as the avatar;
					// the empty string is used when there is none.
					i_face = faces != null && faces.length > 0 ? faces[0] : "";
					path = i_face;
					i_tel = jsonOb.getString("i_tel");
					mTelTextView.setText(i_tel);
					i_sort = jsonOb.getString("i_sort");
					// 行业
					i_industry = jsonOb.getString("i_industry_name");
					mIndustryTextView.setText(i_industry);

					i_sex = jsonOb.getString("i_sex");
					i_qq = jsonOb.getString("i_qq");
					mQQTextView.setText(i_qq);
					// 微信
					i_weixin = jsonOb.getString("i_weixin");
					mWeixinTextView.setText(i_weixin);
					// 所在区
					i_city = jsonOb.getString("i_city");
					mCityTextView.setText(i_city);
					// 公司简介
					i_intr = jsonOb.getString("i_intr");
					mIntroducetxtTextView.setText(i_intr);

					// 图片列表
					strarray = HttpTool.getPicArrays(jsonOb, "i_photo_list",
							"i_p");
					if (strarray == null)
						strarray = new String[0];
					// 二维码
					String[] erweima = HttpTool.getPicArrays(jsonOb,
							"i_weinxin_pic", "i_p");
					i_weinxin_pic = erweima != null && erweima.length > 0 ? erweima[0]
							: "";
					// 企业地址
					i_address = jsonOb.getString("i_address");
					mDizhiTextView.setText(i_address);
					mEmailTextView.setText(jsonOb.getString("i_email"));
					i_web = jsonOb.getString("i_web");
					mWebTextView.setText(i_web);
					// Clearing and then adding the icon resets the grid to just the add cell
					// before the photos download, so a reload after an edit does not duplicate
					// images.
					mImages.clear();
					mImages.add(bm);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 解析失败时图片列表可能为空
				if (strarray == null)
					strarray = new String[0];
				// The URLs are walked from last to first, and each result is inserted at index 0,
				// which keeps the server order ahead of the add cell when results arrive in start
				// order. For example, [a,b] gives [b,add], then [a,b,add].
				for (int i = strarray.length - 1; i >= 0; i--) {
					final String p = strarray[i];
					new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... params) {
							Bitmap bm = null;
							try {
								URL path = new URL(p);
								bm = HttpTool.downloadImage(path);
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
				// Avatar download; with an empty path, new URL throws, the task returns null and
				// setImageBitmap clears the view.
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
						mPixImageView.setImageBitmap(result);
						progress.dismiss();
					}

				}.execute();
				// QR-image download, built the same way as the avatar task but using
				// i_weinxin_pic.
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bm = null;
						try {
							URL url = new URL(i_weinxin_pic);
							bm = HttpTool.downloadImage(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bm;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						mErWermaImageView.setImageBitmap(result);
						progress.dismiss();
					}

				}.execute();

			}
		}.execute();
	}

	/**
	 * Two separate dispatches follow. The first switch keys on resultCode (city pick and return
	 * from editing); the second runs only for RESULT_OK, keys on requestCode and drives the
	 * capture, crop and upload chains.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 99:
			try {
				// The chosen city is sent to the server as i_city and shown at once, without
				// waiting for the reply.
				setData("i_city", data.getStringExtra("lngCityName"));
				mCityTextView.setText(data.getStringExtra("lngCityName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Constant.EDIT_RESULT_CODE:
			try {
				doPost();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote header.png; it is cropped in place, since input and output are the
			// same file, and the result returns as REQUEST_RESIZE_CODE.
			case Constant.REQUEST_CAMERA_CODE:// 头像相机
				File tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				File outputxiang = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				Uri urixiang = Uri.fromFile(tempFile);
				reseSize(urixiang, outputxiang);

				break;
			case Constant.REQUEST_RESIZE_CODE:// 头像剪裁
					// Avatar crop result: the cropped file is decoded on the main thread, shown
					// immediately and uploaded in the background. Only when msg_1 is not
					// Err_Normal is the returned msg_word_1 path saved as i_face.
					final Bitmap bm = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ File.separator + "header.png");
					new AsyncTask<Void, Void, String>() {
						String txt;

						@Override
						protected String doInBackground(Void... params) {
							try {
								List<Bitmap> list = new ArrayList<Bitmap>();
								list.add(bm);
								String result = HttpTool.uploadManyFile(
										"http://www.app.example/Up.html", list);
								Log.e("", "上传图片" + result);
								JSONArray array = new JSONArray(result);
								JSONObject obj = array.getJSONObject(0);
								if (!"Err_Normal".equals(obj.getString("msg_1"))) {
									String picPath = obj
											.getString("msg_word_1");
									Log.e("", "上传图片路径" + picPath);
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
					mPixImageView.setImageBitmap(bm);
				break;
			// The picked gallery image is previewed at reduced size, then sent to the crop step,
			// which writes header.png and returns REQUEST_RESIZE_CODE.
			case Constant.REQUEST_GALLERY_CODE:
				Bitmap bmp = null;
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					if (bmp != null)
						bmp.recycle();
					InputStream is = cr.openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false; /* 不进行图片抖动处理 */
					options.inPreferredConfig = null; /* 设置让解码器以最佳方式解码 */
					options.inJustDecodeBounds = false;
					// Sample size follows the bytes available from the stream: over 1 MB gives 8,
					// over 512 KB gives 4, over 256 KB gives 2, otherwise full size. For example,
					// 614400 bytes exceeds 524288 and decodes at a quarter of each dimension.
					if (is.available() > 1024 * 1024) {
						options.inSampleSize = 8;

					} else if (is.available() > 1024 * 512) {
						options.inSampleSize = 4;

					} else if (is.available() > 1024 * 256) {
						options.inSampleSize = 2;

					}
					bmp = BitmapFactory.decodeStream(is, null, options); /* 按采样率解码 */
					mPixImageView.setImageBitmap(bmp);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File output = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				reseSize(uri, output);

				break;

			// 相册
			case Constant.REQUEST_CAMERA_PHOTO_CODE:
				// Camera photo for the grid: it is cropped 2:1 by photoListReseSize, and the
				// result comes back as REQUEST_RESIZE2_CODE.
				File outputphoto = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				File tempOutFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				Uri tempUri = Uri.fromFile(outputphoto);
				photoListReseSize(tempUri, tempOutFile);
				break;
			case Constant.REQUEST_GALLERY_PHOTO_CODE:
				// Gallery photo for the grid takes the same crop path, reading the picked Uri and
				// writing header.png.
				File outputFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				Uri uriphoto = data.getData();
				photoListReseSize(uriphoto, outputFile);

				break;
			case Constant.REQUEST_RESIZE2_CODE:
				// 相册添加图片
				Bitmap btmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "header.png");
				// Inserting at size-1 puts the new photo just before the add cell, keeping the
				// icon last; this needs mImages to hold at least the add cell.
				mImages.add(mImages.size() - 1, btmap);
				myAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUEST_CAMERA_ERWEI_CODE:
				// QR image from the camera is cropped square by reseErweiSize and returns as
				// REQUEST_RESIZE_ERWEI_CODE.
				File erweimaFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				File outputerwei = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				Uri urierwei = Uri.fromFile(erweimaFile);
				reseErweiSize(urierwei, outputerwei);
				break;
			case Constant.REQUEST_GALLERY_ERWEI_CODE:
				File outputerweiFile = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				Uri urierweiFile = data.getData();
				reseErweiSize(urierweiFile, outputerweiFile);
				break;
			case Constant.REQUEST_RESIZE_ERWEI_CODE:
				// QR crop result is handled like the avatar: it is shown at once, uploaded, and
				// the returned path is saved under i_weinxin_pic when msg_1 is not Err_Normal.
				final Bitmap bmER = BitmapFactory
						.decodeFile(Environment
								.getExternalStorageDirectory()
								+ File.separator + "header.png");
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... params) {
						try {
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bmER);
							String result = HttpTool.uploadManyFile(
									"http://www.app.example/Up.html", list);
							JSONArray array = new JSONArray(result);
							JSONObject obj = array.getJSONObject(0);
							if (!"Err_Normal".equals(obj.getString("msg_1"))) {
								String picPath = obj.getString("msg_word_1");
								Log.e("", "上传图片路径" + picPath);
								setData("i_weinxin_pic", picPath);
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
				mErWermaImageView.setImageBitmap(bmER);
				break;
			}
		}
	}

	/**
	 * 截取图片大小
	 */
	private void reseSize(Uri urixiang, File outputxiang) {
		// Uses the system crop action with a 1:1 ratio scaled to 300×300, writing to outputxiang;
		// the result returns as REQUEST_RESIZE_CODE for the avatar upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(urixiang, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputxiang);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);
	}

	/**
	 * 截取图片大小
	 */
	private void reseErweiSize(Uri urierwei, File outputerwei) {
		// Same square 300×300 crop as reseSize, but the result returns as
		// REQUEST_RESIZE_ERWEI_CODE so it is uploaded as the QR image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(urierwei, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputerwei);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_ERWEI_CODE);
	}

	private void photoListReseSize(Uri uriphotoList, File outputphotoList) {
		// 剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriphotoList, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputphotoList);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE2_CODE);
	}

	// 内部类，用来处理gridview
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
			return false;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vh = null;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused, which avoids repeated findViewById calls.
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
			// Cells from position 8 on are made invisible, so at most eight images show.
			if (position > 7) {
				vh.mImageView.setVisibility(View.INVISIBLE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			vh.mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The last item is the add cell, so tapping it opens the capture menu; any
					// other cell asks whether to delete that photo.
					if (position == mImages.size() - 1) {
						showDiaLoge();
					} else {
						new AlertDialog(
								MyDataActivity.this)
								.builder()
								.setTitle("是否删除图片")
								.setPositiveButton("确认",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Removes only the local bitmap; the server list
												// changes on the next saveImage.
												mImages.remove(position);
												myAdapter
														.notifyDataSetInvalidated();
											}
										})
								.setNegativeButton("取消",
										new View.OnClickListener() {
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

	class ViewHolder {
		ImageView mImageView;
	}

	/**
	 * 监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes each tapped view: image rows open a camera or gallery menu, text rows open
			// EditActivity with the row's current value, and the district row opens the city
			// picker.
			switch (v.getId()) {
			case R.id.me_data_pix_imageview:
				new ActionSheetDialog(MyDataActivity.this).builder()
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The camera writes to header.png, the same file the crop
										// step reads when REQUEST_CAMERA_CODE returns.
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File tempFile = new File(
												Environment.getExternalStorageDirectory()
														+ File.separator
														+ "header.png");
										Uri uri = Uri.fromFile(tempFile);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent, Constant.REQUEST_CAMERA_CODE);
									}
								})
						.addSheetItem("从相册中获取", SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Id 2 makes the gallery pick return as
										// REQUEST_GALLERY_CODE, which feeds the avatar crop.
										startPhoto(2);
									}
								}).show();
				
				break;

			case R.id.me_data_name_layout:// 名称
				// 认证状态为 0 时才可编辑名称
				String i_vertify = SharedPrefrencesTool.getString(
						MyDataActivity.this, "SORT_VERTIFY");
				if ("0".equals(i_vertify)) {
					mStartActivity("编辑企业名称", i_name);
				}

				break;
			case R.id.me_data_erweima_layout:
				new ActionSheetDialog(MyDataActivity.this).builder()
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File tempFile = new File(
												Environment
														.getExternalStorageDirectory()
														+ File.separator
														+ "header.png");
										Uri uri = Uri.fromFile(tempFile);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent, Constant.REQUEST_CAMERA_ERWEI_CODE);
									}
								})
						.addSheetItem("从相册中获取", SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Id 3 makes the gallery pick return as
										// REQUEST_GALLERY_ERWEI_CODE, which feeds the QR crop.
										startPhoto(3);
									}
								}).show();
				break;
			case R.id.me_data_district_layout:// 城市
				getDistric();
				break;

			case R.id.me_data_dizhi_layout:
				mStartActivity("编辑地址", i_address);
				break;
			case R.id.me_data_qq_layout:
				mStartActivity("编辑QQ", i_qq);
				break;
			case R.id.me_data_weixin_layout:
				mStartActivity("编辑微信", i_weixin);
				break;

			case R.id.me_data_e_mail_layout:
				// Email has no cached field, so its current value is read back from the text view.
				mStartActivity("编辑邮箱", mEmailTextView.getText().toString());
				break;
			case R.id.me_data_web_layout:
				mStartActivity("编辑企业网址", i_web);
				break;
			case R.id.me_data_jianjie_layout:
				mStartActivity("公司简介", i_intr);

				break;
			case R.id.me_data_jianjie_txt:
				mStartActivity("公司简介", i_intr);
				break;

			}
		}
	};

	/**
	 * Menu for adding a grid photo; unlike the avatar and QR menus, it checks that external
	 * storage is mounted before launching the camera.
	 */
	private void showDiaLoge() {
		new ActionSheetDialog(MyDataActivity.this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File tempFile = new File(
											Environment.getExternalStorageDirectory()
													+ File.separator
													+ "header.png");
									Uri uri = Uri.fromFile(tempFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
								} else {
									Toast.makeText(MyDataActivity.this,
											"sdcard不可用", Toast.LENGTH_SHORT).show();
								}
							}
						}).addSheetItem("从相册中获取", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startPhoto(1);
							}
						}).show();

	}

	/**
	 * Opens a chooser for any openable image, with id choosing the request code: 1 for a grid
	 * photo, 2 for the avatar, 3 for the QR image; any other value does nothing.
	 */
	private void startPhoto(int id) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		switch (id) {
		case 1:// 相册
			startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_PHOTO_CODE);
			break;
		case 2:// 头像相册
			startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
			break;
		case 3:// 二维码
			startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_ERWEI_CODE);
			break;
		}
	}

	/**
	 * Sends one field change together with the stored user params. The reply's first object is
	 * parsed only to read msg, and failures are just printed, so callers never learn whether the
	 * save succeeded.
	 */
	private void setData(String i_item, String i_value) throws Exception {
		final URL url = new URL("http://service.app.example/Service.asmx/Mod_UserInfo");
		String rsaParams = SharedPrefrencesTool.getString(this, "params");
		// Both name and value are URL-encoded so characters such as & or = inside a value cannot
		// split the form; for example, "a&b" is sent as "a%26b".
		final String params = "u=" + rsaParams + "&i_item=" + URLEncoder.encode(i_item, "UTF-8")
				+ "&i_value=" + URLEncoder.encode(i_value, "UTF-8");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... ignored) {
				try {
					txt = HttpTool.loginPost(url, params, MyDataActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONArray array = new JSONArray(result);
					JSONObject jsonOb = (JSONObject) array.get(0);
					jsonOb.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void saveImage() {
		// The list is empty only if the profile handler never reset it, in which case nothing is
		// uploaded.
		if (mImages.isEmpty())
			return;
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... ignored) {
				try {
					// The whole list goes up in one request, including the trailing add icon.
					txt = HttpTool.uploadManyFile(
							"http://www.app.example/Up.html", mImages);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONArray array = new JSONArray(result);
					// Reads one msg_word_N per real photo, skipping the add cell at the end, and
					// separates the paths with '|'. For example, three photos plus the icon (size
					// 4) read msg_word_1 to msg_word_3 and yield "p1|p2|p3".
					for (int i = 0; i < mImages.size() - 1; i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String picPath = jsonObject.getString("msg_word_"
								+ (i + 1));
						if (i < mImages.size() - 2)
							strs.add(picPath + "|");
						else
							strs.add(picPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here skips setData, so a malformed reply leaves the server's photo
					// list unchanged.
					return;
				}
				for (String str : strs) {
					photopath = photopath + str;
				}
				try {
					setData("i_photo_list", photopath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			saveImage();
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
