/*
 * Screen for publishing a product listing with a cover image and a grid of product photos. The
 * cover goes through camera or gallery, a square crop into a shared header.png on external
 * storage, and is uploaded on its own so the server's returned name lands in imagePath. Grid
 * photos collect in mImages, whose last entry is always the add-icon placeholder. Publishing first
 * uploads the grid photos, joins the returned names into path, then addCommodity posts the text
 * fields, price, cover name and joined paths.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.CustomGridView;
import com.example.hotstreet.utils.HttpTool;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields written by background tasks (imagePath, path) are read later on the UI thread by
 * addCommodity, so the cover upload must finish before publishing for its name to be sent.
 */
public class AddCommodityActivity extends Activity {
	/**
	 * Tapping the cover opens showDiaLoge2, whose results end in the REQUEST_RESIZE_CODE branch.
	 */
	private ImageView mFaceImageView;
	private CustomGridView mImageGridView;
	private EditText mTitleEditText;
	private EditText mPriceEditText;
	private EditText mContentEditText;
	private TextView mPublish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_commodity);

		mFaceImageView = (ImageView) findViewById(R.id.add_commodity_image);
		WindowManager wm = this.getWindowManager();
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		mFaceImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDiaLoge2();
			}
		});
		mImageGridView = (CustomGridView) findViewById(R.id.add_commodity_iamge_gridview);
		// The add-icon bitmap is added first and every photo is inserted at size()-1, so the icon
		// stays last and the adapter treats the last position as the add button.
		mImages = new ArrayList<Bitmap>();
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addimg);
		mImages.add(bm);
		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);

		mTitleEditText = (EditText) findViewById(R.id.add_commodity_title_edittext);
		mPriceEditText = (EditText) findViewById(R.id.add_commodity_price_edittext);
		mContentEditText = (EditText) findViewById(R.id.add_commodity_context_edittext);

		findViewById(R.id.add_commodity_back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mPublish = (TextView) findViewById(R.id.add_commodity_publish_text);
		mPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the chained upload and submit finish, so a second tap cannot
				// start a parallel upload; both onPostExecute handlers re-enable it.
				mPublish.setEnabled(false);
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... arg0) {

						try {

							String urlstr = "http://www.shop.example/Up.html";
							// The whole list, placeholder included, is sent; the response is read
							// only for the real photos.
							txt = HttpTool.uploadManyFile(urlstr, mImages);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return txt;
					}

					protected void onPostExecute(String result) {
						// strs and path are reset so a repeat publish does not append to the
						// previous result.
						strs.clear();
						path = "";
						try {

							JSONArray array = new JSONArray(result);
							// Response entry i holds key msg_word_(i+1); e.g. with 3 photos plus
							// placeholder (size 4) i runs 0..2, entries 0 and 1 get a trailing "|"
							// and entry 2 does not.
							for (int i = 0; i < mImages.size() - 1; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String picPath = jsonObject.getString("msg_word_"
										+ (i + 1));
							
								if (i < mImages.size() - 2) {

									strs.add(picPath + "|");
								} else {

									strs.add(picPath);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Concatenation gives "a|b|c" for the example above; if parsing failed,
						// path stays empty and the product is still submitted.
						for (String str : strs) {
							path = path + str;
						}

						try {
							// A failure here, such as a non-numeric price, is caught so the
							// publish button is still re-enabled below.
							addCommodity();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mPublish.setEnabled(true);

					}

				}.execute();

			}

		});

	}

	/**
	 * Encodes the title and content as UTF-8 form values, parses the price, shows a progress
	 * dialog, then posts all fields with the stored "params" value on a background thread.
	 */
	private void addCommodity() throws Exception {
		URL url = new URL(
				"http://service.shop.example/Service.asmx/Add_Product");
		
		context = URLEncoder.encode(mContentEditText.getText().toString(), "UTF-8");
		title = URLEncoder.encode(mTitleEditText.getText().toString(), "UTF-8");
		// Empty or non-numeric input throws NumberFormatException before the progress dialog is
		// created, so no dialog is left showing.
		price = Integer.valueOf(mPriceEditText.getText().toString());
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final String rsaParams = SharedPrefrencesTool
				.getString(this, "params");
		 new AsyncTask<Void, Void, String>() {
		 String txt;
		
		 @Override
		 protected String doInBackground(Void... arg0) {
		 // imagePath is null until a cover upload succeeds, and string concatenation then inserts
		 // "null".
		 String params = "i_name=" + title+"&i_face="
		 + imagePath + "&i_content=" + context +
		 "&i_price=" +price
		 +"&i_pic=" + path + "&u=" + rsaParams;
		 try {
		
		 txt = HttpTool.loginPost(url, params,
		 AddCommodityActivity.this);
		
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 return txt;
		 }
		
		 // Success is a first array element whose msg equals "Add_Product", which opens
		 // PopularizeCommodityActivity; otherwise msg_word is shown as a toast. Parse errors are
		 // swallowed but the dialog is still dismissed.
		 protected void onPostExecute(String result) {
		 try {
		
		 JSONArray array = new JSONArray(result);
		 JSONObject jsonObject = array.getJSONObject(0);
		 String msg = jsonObject.getString("msg");
		 if ("Add_Product".equals(msg)) {
			 try{
				 Intent commodityIntent=new Intent(AddCommodityActivity.this,PopularizeCommodityActivity.class);
					startActivity(commodityIntent);
			 }catch(Exception e){
			 }
		
		
		 } else {
		 String msg_word = jsonObject
		 .getString("msg_word");
		 Toast.makeText(AddCommodityActivity.this, msg_word,
		 Toast.LENGTH_LONG).show();
		 }
		
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 mPublish.setEnabled(true);
		 progress.dismiss();
		 }
		
		 }.execute();
	}

	/**
	 * Per-photo server names with "|" separators, rebuilt on each publish.
	 */
	private List<String> strs = new ArrayList<String>();
	private ProgressDialog progress;
	/**
	 * Joined product photo names sent as i_pic.
	 */
	private String path = "";
	/**
	 * Server name of the uploaded cover, sent as i_face.
	 */
	private String imagePath;
	private String title = "";
	private String context = "";
	private int price;
	private List<Bitmap> mImages;
	private MyAdapter myAdapter;

	/**
	 * Add-photo sheet for the grid: camera returns REQUEST_CAMERA_PHOTO_CODE, gallery goes through
	 * startPhoto.
	 */
	private void showDiaLoge() {
		ActionSheetDialog ad = new ActionSheetDialog(this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false);
		ad.addSheetItem("拍照", SheetItemColor.Blue,
				new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// Capture is offered only when external storage is mounted; otherwise a
						// toast is shown.
						if (Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
						} else {
							Toast.makeText(AddCommodityActivity.this,
									"sdcard不可用", Toast.LENGTH_SHORT).show();
						}
					}
				});
		ad.addSheetItem("从相册中获取", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startPhoto();
					}
				}).show();
	}

	/**
	 * Gallery pick for grid photos; the result is cropped via reseSize2.
	 */
	private void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
	}

	/**
	 * Gallery pick for the cover; result code 402 leads to reseSize.
	 */
	private void startPhoto2() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 402);
	}

	/**
	 * Requests a 1:1 crop scaled to 500x500 written to file; the result returns as
	 * REQUEST_RESIZE_CODE, which uploads it as the cover.
	 */
	private void reseSize(Uri uri, File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);

	}

	/**
	 * Same crop as reseSize, but result code 401 adds the cropped file to the grid instead.
	 */
	private void reseSize2(Uri uri, File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 401);

	}

	/**
	 * Cover sheet: the camera writes straight to header.png with result 403, and the gallery uses
	 * startPhoto2.
	 */
	private void showDiaLoge2() {
		ActionSheetDialog ad = new ActionSheetDialog(this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false);
		ad.addSheetItem("拍照", SheetItemColor.Blue,
				new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// header.png is shared by every crop and capture, so each new image
						// overwrites the last.
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ File.separator + "header.png");
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 403);
					}
				});
		ad.addSheetItem("从相册中获取", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startPhoto2();
					}
				}).show();
	}

	/**
	 * Dispatches the chained request codes: 403 and 402 crop with reseSize, then
	 * REQUEST_RESIZE_CODE uploads the cover; REQUEST_GALLERY_CODE crops with reseSize2, then 401
	 * adds to the grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed steps are ignored, which ends the chain without changes.
		if (resultCode == Activity.RESULT_OK) {
			File imageFile;
			File file;
			File file2;
			Uri uri;
			switch (requestCode) {

			// 头像大小
			case Constant.REQUEST_RESIZE_CODE:
				// The cropped cover is read from header.png and uploaded alone; imagePath is set
				// only when msg_1 is not "Err_Normal".
				final Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + File.separator
						+ "header.png");
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... arg0) {
						try {
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bm);
							String url = "http://www.shop.example/Up.html";

							String result = HttpTool.uploadManyFile(url, list);
							JSONArray array = new JSONArray(result);
							JSONObject obj = array.getJSONObject(0);
							if (!"Err_Normal".equals(obj.getString("msg_1"))) {
								imagePath = obj.getString("msg_word_1");

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return txt;
					}

					protected void onPostExecute(String result) {
					};
				}.execute();
				// The preview updates at once, before the upload result is known.
				mFaceImageView.setImageBitmap(bm);
				break;

			// 商品图片
			case Constant.REQUEST_GALLERY_CODE:
				// Crops the picked gallery image into header.png; its result arrives as 401.
				file2 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				reseSize2(data.getData(), file2);
				break;
			// 商品
			case Constant.REQUEST_CAMERA_PHOTO_CODE:
				// 照相获取的Bitmap

				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				// The camera's "data" extra is inserted before the placeholder.
				mImages.add(mImages.size() - 1, photo);
				myAdapter.notifyDataSetChanged();
				break;
			// 商品图片 修改
			case 401:
				// Reads the crop output and inserts it before the placeholder.
				final Bitmap bitm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + File.separator
						+ "header.png");
				mImages.add(mImages.size() - 1, bitm);
				myAdapter.notifyDataSetChanged();
				break;
			// 头像
			case 402:
				// Cover picked from the gallery is cropped; the crop output returns as
				// REQUEST_RESIZE_CODE.
				file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				reseSize(data.getData(), file);
				break;
			// 头像修改
			case 403:
				// The captured file is both crop source and crop target.
				imageFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				File imageFilePath = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				uri = Uri.fromFile(imageFile);
				reseSize(uri, imageFilePath);
				break;

			}
		}
	}

	/**
	 * Grid adapter over mImages; the last position acts as the add button and the others offer
	 * deletion.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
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

			// Positions from 8 upward, the ninth item on, have their image view hidden.
			if (position > 7) {
				vh.mImageView.setVisibility(View.GONE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			vh.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Position is the one captured when the view was bound, so it matches the list
					// only until the list changes and the grid rebinds.
					if (position == mImages.size() - 1) {
						showDiaLoge();
					} else {
						AlertDialog ad = new AlertDialog(
								AddCommodityActivity.this).builder()
								.setTitle("是否删除图片")
								.setPositiveButton("确认", new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Removes the tapped photo, then the invalidate call
										// redraws the grid.
										mImages.remove(position);
										myAdapter.notifyDataSetInvalidated();
									}
								})
								.setNegativeButton("取消",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
											}
										});
						ad.show();

					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the cell's image view in the view tag so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView mImageView;
	}

}
