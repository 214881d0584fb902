/*
 * Builds a promotion entry from a header image, a grid of content images, a title and a body, and
 * publishes it in two network steps. The header image comes from the camera or gallery, is cropped
 * to 2:1 into header.png, and is uploaded at once; the returned path is kept in imagePath. Content
 * images live in mImages, whose last element is always the add-image tile the grid uses to open
 * the picker. Publishing uploads mImages, joins the returned paths into path, and then addPopu
 * posts everything. imagePath is only set once the header upload has finished.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加推广页面
 * 
 */
public class AddPopuActivity extends BaseActivity {

	/**
	 * 推广页面商家头像控件
	 */
	private ImageView mFaceImageView;
	/**
	 * 推广页面背景 添加图片
	 */
	private RelativeLayout mAddLayout;

	/**
	 * 推广页面图片
	 */
	private CustomGridView mImageGridView;

	/**
	 * 推广页面图片集合
	 */
	private List<Bitmap> mImages;

	/**
	 * 推广页面标题
	 */
	private EditText mTitleEditText;

	/**
	 * 推广页面内容
	 */
	private EditText mContentEditText;

	/**
	 * gridview适配器
	 */
	private MyAdapter myAdapter;

	/**
	 * 进度提示框
	 */
	private ProgressDialog progress;
	
	/**
	 * 添加活动头像路径
	 */
	private String imagePath;
	
	/**
	 * Upload paths for one publish run, each but the last ending in "|", rebuilt on every publish.
	 */
	private List<String> strs = new ArrayList<String>();
	
	/**
	 * Concatenation of strs that is sent as i_pic.
	 */
	private String path = "";
	
	/**
	 * Read from the title field in addPopu on the UI thread, before its background task reads it.
	 */
	private String title = "";
	
	private String context = "";

	/**
	 * 发布按钮
	 */
	private TextView mPublish;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpopu);

		mFaceImageView = (ImageView) findViewById(R.id.addpopu_image);
		mAddLayout = (RelativeLayout) findViewById(R.id.addpopu_layout);
		// 设置推广页面背景布局大小
		WindowManager wm = this.getWindowManager();
		// The banner is given a 2:1 shape to match the header crop; a 1080-pixel-wide screen gives
		// a 1080x540 layout.
		int mWidth = wm.getDefaultDisplay().getWidth();
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) mAddLayout
				.getLayoutParams();
		linearParams.height = mWidth / 2;
		linearParams.width = mWidth;
		mAddLayout.setLayoutParams(linearParams);
		
		// 设置商家头像点击事件
		mFaceImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDiaLoge2();
			}
		});

		mImageGridView = (CustomGridView) findViewById(R.id.addpopu_iamge_gridview);

		// The add tile goes in first, and every later insert lands before it, so it stays at the
		// last index.
		mImages = new ArrayList<Bitmap>();
		Bitmap bm = BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_addimg);
		mImages.add(bm);

		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);
		// 设置标题
		mTitleEditText = (EditText) findViewById(R.id.addpopu_title_edittext);

		// 设置内容
		mContentEditText = (EditText) findViewById(R.id.addpopu_context_edittext);

		findViewById(R.id.addpopu_back_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddPopuActivity.this.finish();
					}
				});

		mPublish = (TextView) findViewById(R.id.addpopu_publish_text);
		mPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blocks a second publish while uploads run; each exit path of the upload callback
				// turns it back on.
				mPublish.setEnabled(false);

				//发送图片
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... params) {
						try {
							// Sends all of mImages, including the add-tile bitmap at the end; txt
							// stays null if the upload throws.
							txt =HttpTool.uploadManyFile("http://www.upload-host.example/Up.html", mImages);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return txt;
					}

					@Override
					protected void onPostExecute(String result) {
						// 重新发布时清空上一次的图片路径
						strs.clear();
						path = "";
						JSONArray array;
						try {
							array = new JSONArray(result);
							// Reads size-1 entries so the add tile is skipped, taking key
							// msg_word_(i+1) from the i-th object. With three photos plus the
							// tile, i runs 0..2, and the paths join as "a|b|c".
							for (int i = 0; i < mImages.size() - 1; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String picPath = jsonObject.getString("msg_word_"+(i+1));
								if(i<mImages.size()-2){
									strs.add(picPath+"|");
								}else{
									strs.add(picPath);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure reading the reply, including a null result from a failed
							// upload, stops here, so addPopu is never called.
							mPublish.setEnabled(true);
							return;
						}
						
						for(String str:strs){
							path+=str;
						}
						
						try {
							// Only starts the second task; its own callback dismisses the progress
							// dialog.
							addPopu();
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
	 * 添加推广
	 * @throws Exception 
	 */
	private void addPopu() throws Exception {
		// Shown here and dismissed in this task's onPostExecute whatever the outcome.
		progress = AppUtil.showProgress(this, "正在加载数据...");
		final URL url = new URL("http://servicepartner.upload-host.example/Service.asmx/Partner_Active_Add");
		
		context = mContentEditText.getText().toString();
		title = mTitleEditText.getText().toString();
		
		// The stored "params" value goes out as the u field.
		final String rsaParams = SharedPrefrencesTool.getString(this, "params");
		
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Only title and content are URL-encoded; path, imagePath and rsaParams are
					// appended as they are.
					String p = "i_name=" + URLEncoder.encode(title, "UTF-8") + "&i_pic=" + path + "&i_content=" + URLEncoder.encode(context, "UTF-8") + "&i_face=" + imagePath + "&u=" + rsaParams;
					txt = HttpTool.loginPost(url, p, AddPopuActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				JSONArray array;
				try {
					array = new JSONArray(result);
					JSONObject jsonObject = array.getJSONObject(0);
					String msg = jsonObject.getString("msg");
					// The server echoes the action name on success, which opens
					// PopularizeActivity; this activity stays on the stack.
					if ("Partner_Active_Add".equals(msg)) {
						Intent mTuiIntent = new Intent(AddPopuActivity.this,PopularizeActivity.class);
						startActivity(mTuiIntent);
					} else {
						// On any other msg, the server's msg_word text is shown to the user.
						String msg_word = jsonObject.getString("msg_word");
						Toast.makeText(AddPopuActivity.this, msg_word,Toast.LENGTH_LONG).show();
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
	 * 拍照，相册选择推广图片框
	 */
	private void showDiaLoge() {

		// Picks content images. The camera intent has no EXTRA_OUTPUT, so the result carries only
		// a thumbnail in the "data" extra.
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// 判断存储卡是否可用
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 直接启动系统相机
									startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
								} else {
									Toast.makeText(AddPopuActivity.this, "sdcard不可用", Toast.LENGTH_SHORT).show();
								}

							}
						})
				.addSheetItem("从相册中获取", SheetItemColor.Blue,new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startPhoto();
							}
						}).show();

	}
	
	/**
	 * Gallery pick for content images; the result is handled under REQUEST_GALLERY_CODE.
	 */
	private void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
	
		startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
	}
	
	/**
	 * 选择头像
	 */
	private void startPhoto2() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 402 marks a header gallery pick, which onActivityResult passes on to the
		// 2:1 crop.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 402);
	}
	
	
	
	/**
	 * 设置头像大小
	 * 
	 * @param inputUri
	 * @param outputFile
	 */
	private void reseSize(Uri inputUri, File outputFile) {
		// Crops to a 2:1 box scaled to 600x300 and writes the result to outputFile; the crop
		// returns under REQUEST_RESIZE_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 2); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600); // 输出图片大小
		intent.putExtra("outputY", 300);

		// 构建一个Uri给Intent对象，这里是核心
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);
	}

	/**
	 * 头像重裁剪
	 * 
	 * @param inputUri
	 * @param outputFile
	 */
	private void phtotReseSize(Uri inputUri, File outputFile) {
		// Same as reseSize but with a square 600x600 crop, returned with request code 401.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600); // 输出图片大小
		intent.putExtra("outputY", 600);

		// 构建一个Uri给Intent对象，这里是核心
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		startActivityForResult(intent, 401);
	}

	
	/**
	 * 拍照，相册选择头像框
	 */
	private void showDiaLoge2() {

		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The full photo is written to header.png so that case 403 can
								// crop that file.
								File file = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
								Uri uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								// 直接启动系统相机
								startActivityForResult(intent, 403);

							}
						})
				.addSheetItem("从相册中获取", SheetItemColor.Blue,new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startPhoto2();
							}
						}).show();

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, so nothing in mImages or the header changes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_RESIZE_CODE:
				// header.png now holds the crop written by reseSize.
				final Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "header.png");

				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... params) {

						try {
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bm);
							// Uploads the header alone. imagePath is set only when msg_1 is not
							// "Err_Normal", so a rejected upload leaves the previous value; it is
							// written on the background thread.
							String result = HttpTool.uploadManyFile("http://www.upload-host.example/Up.html",list);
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

					@Override
					protected void onPostExecute(String result) {

					}
				}.execute();
				
				// The preview is updated at once, before the upload has finished.
				mFaceImageView.setImageBitmap(bm);// 重新设置ImageView图片
				break;
				
			case Constant.REQUEST_GALLERY_CODE:
				Bitmap bmp = null;
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// Decodes at 1/4 width and height; a 4000x3000 photo becomes 1000x750, 1/16 of
					// the pixels.
					op.inSampleSize = 4;
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, op);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// Inserting at size-1 keeps the add tile last: [A, tile] becomes [A, B, tile].
				mImages.add(mImages.size() - 1, bmp);

				myAdapter.notifyDataSetChanged();

				break;
				
			case Constant.REQUEST_CAMERA_PHOTO_CODE:
				// Only the small thumbnail is available, since no output file was given.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data"); // 取得照片信息用bitmap封装，小图

				mImages.add(mImages.size() - 1, photo);

				myAdapter.notifyDataSetChanged();
				
				break;
			case 402:
				// A header picked from the gallery is cropped into header.png before use.
				File outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				reseSize(data.getData(), outputFile);
				break;
			case 403:
				// Input and output are the same file, so the crop overwrites the camera photo in
				// place.
				File inputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				File outputFile2 = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");

				Uri inputUri = Uri.fromFile(inputFile);
				reseSize(inputUri, outputFile2);
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Draws mImages in the grid; the last cell is the add tile, and every other cell offers
	 * removal.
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
		public View getView(final int position, View convertView,ViewGroup parent) {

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
			// Cells from index 8 on are hidden but stay in mImages. With eight photos the tile
			// sits at index 8 and is hidden, so no more can be added.
			if (position > 7) {
				vh.mImageView.setVisibility(View.GONE);
			} else {
				vh.mImageView.setVisibility(View.VISIBLE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			vh.mImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping the last cell, the add tile, opens the picker; any other cell asks
					// whether to delete that image.
					if (position == mImages.size() - 1) {
						showDiaLoge();
					} else {

						new AlertDialog(AddPopuActivity.this)
								.builder()
								.setTitle("是否删除图片")
								.setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Removes by the position captured when the cell was
												// bound; the grid is then invalidated so all cells
												// rebind.
												mImages.remove(position);
												myAdapter
														.notifyDataSetInvalidated();
											}
										})
								.setNegativeButton("取消", new OnClickListener() {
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
	 * Kept in the row's tag so a recycled cell skips the findViewById lookup.
	 */
	class ViewHolder {
		ImageView mImageView;
	}
}
