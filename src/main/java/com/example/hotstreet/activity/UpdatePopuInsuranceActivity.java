/*
 * Edits an existing insurance entry passed in as the Serializable extra "insurance". onCreate
 * fills the edit fields and the banner image from that entry. The publish text URL-encodes every
 * field and hands them to update, which posts them with the entry id, the image path and the
 * stored "params" value on an AsyncTask. The image can be replaced through an action sheet: a
 * camera or gallery result goes to the system crop activity, and the cropped file is decoded,
 * shown and uploaded in the background. All three image steps share the file header.png in
 * external storage and are chained through onActivityResult by request code.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.Insurance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePopuInsuranceActivity extends BaseActivity {
	
	//控件
	private ImageView mImageView;
	private EditText mNameEditText;
	private EditText mComEditText;
	private EditText mTypeEditText;
	private EditText mAgeEditText;
	private EditText mDeadlineEditText;
	private EditText mCrowdEditText;
	private EditText mFeatureEditText;
	private EditText mScopeEditText;
	private EditText mExplainEditText;
	private TextView mTextView;
	private ProgressDialog progress;
	//获取图片
	private ImageLoader universalimageloader;
	/**
	 * Starts as the entry's current picture URL and is overwritten by the upload task; update
	 * reads it only when its background task builds the body, so an upload that finished by then
	 * is included.
	 */
	private String imagePath;
	private Insurance insurance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpopu_insurance);

		Intent intent = getIntent();
		// If the intent carries no extras, getExtras returns null and this line throws.
		insurance = (Insurance) intent.getExtras().getSerializable("insurance");
		
		imagePath = insurance.getPic();
		universalimageloader = ImageloaderTool.initImageLoader(this);

		mNameEditText = (EditText) findViewById(R.id.addpopu_insurance_name_edittext);
		mNameEditText.setText(insurance.getName());
		mComEditText = (EditText) findViewById(R.id.addpopu_insurance_com_edittext);
		mComEditText.setText(insurance.getCompany());
		mTypeEditText = (EditText) findViewById(R.id.addpopu_insurance_type_edittext);
		mTypeEditText.setText(insurance.getSort());
		mAgeEditText = (EditText) findViewById(R.id.addpopu_insurance_age_edittext);
		mAgeEditText.setText(insurance.getAge());
		mDeadlineEditText = (EditText) findViewById(R.id.addpopu_insurance_deadline_edittext);
		mDeadlineEditText.setText(insurance.getYear());
		mCrowdEditText = (EditText) findViewById(R.id.addpopu_insurance_crowd_edittext);
		mCrowdEditText.setText(insurance.getPerson());
		mFeatureEditText = (EditText) findViewById(R.id.addpopu_insurance_feature_edittext);
		mFeatureEditText.setText(insurance.getCharacteristic());
		mScopeEditText = (EditText) findViewById(R.id.addpopu_insurance_scope_edittext);
		mScopeEditText.setText(insurance.getRange());
		mExplainEditText = (EditText) findViewById(R.id.addpopu_insurance_explain_edittext);
		mExplainEditText.setText(insurance.getNotice());

		mImageView = (ImageView) findViewById(R.id.addpopu_insurance_image);
		// The same drawable is given for all three placeholder slots of getFadeOptions.
		universalimageloader.displayImage(insurance.getPic(), mImageView, ImageloaderTool
				.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));

		WindowManager wm = this.getWindowManager();
		// The width is in pixels; for example, a 1080-pixel screen gives a 1080x540 image view,
		// the same 2:1 ratio that reseSize crops to.
		int mWidth = wm.getDefaultDisplay().getWidth();

		// The cast holds only while the image view's parent in the layout is a RelativeLayout; any
		// other parent type would throw ClassCastException.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = mWidth / 2;// 高度设为屏幕宽度的一半
		linearParams.width = mWidth;// 宽度设为屏幕宽度
		mImageView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		// 选择图片
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDiaLoge();
			}
		});

		// 发布
		mTextView = (TextView) findViewById(R.id.addpopu_insurance_publish_text);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the text blocks a second tap while the request is prepared; it is
				// re-enabled both at the end of this handler and in onPostExecute.
				mTextView.setEnabled(false);
				progress = AppUtil.showProgress(UpdatePopuInsuranceActivity.this, "正在修改...");

				String name = mNameEditText.getText().toString();
				String com = mComEditText.getText().toString();
				String type = mTypeEditText.getText().toString();
				String age = mAgeEditText.getText().toString();
				String deadline = mDeadlineEditText.getText().toString();
				String crowd = mCrowdEditText.getText().toString();
				String feature = mFeatureEditText.getText().toString();
				String scope = mScopeEditText.getText().toString();
				String expiain = mExplainEditText.getText().toString();
				try {
					// The text fields are URL-encoded here because update concatenates them into
					// the body as they are; the id and imagePath are not encoded.
					update(insurance.getBaoxianid(), URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(com, "UTF-8"),
							URLEncoder.encode(type, "UTF-8"), URLEncoder.encode(age, "UTF-8"), URLEncoder.encode(deadline, "UTF-8"),
							URLEncoder.encode(crowd, "UTF-8"), URLEncoder.encode(feature, "UTF-8"),
							URLEncoder.encode(scope, "UTF-8"), URLEncoder.encode(expiain, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// update only starts the AsyncTask and returns, so the dialog closes and the text
				// is re-enabled before the server replies.
				progress.dismiss();
				mTextView.setEnabled(true);
			}
		});

		findViewById(R.id.addpopu_insurance_back_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 修改保险
	private void update(final String id, final String name, final String com,
			final String type, final String age, final String deadline, final String crowd,
			final String feature, final String scope, final String expiain) throws Exception {

		final URL url = new URL("http://service.hotstreet.example/Service.asmx/Mod_Nsurance");
		// Read once on the UI thread and captured, so the background body uses the value present
		// at submit time.
		final String rsaParams = SharedPrefrencesTool.getString(this, "params");
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				// imagePath is sent twice, as both i_face and i_pic.
				String params = "id=" + id + "&i_name=" + name + "&i_face=" + imagePath + "&i_company="
						+ com + "&i_sort=" + type + "&i_age=" + age + "&i_year=" + deadline + "&i_person="
						+ crowd + "&i_characteristic=" + feature + "&i_range=" + scope + "&i_notice=" + expiain
						+ "&i_pic=" + imagePath + "&u=" + rsaParams;
				try {
					txt = HttpTool.loginPost(url, params, UpdatePopuInsuranceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("", "修改保险信息" + txt);
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("", "修改保险信息" + result);
				try {
					// Any parse failure is printed, and the text is still re-enabled afterwards.
					JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
					String msg = jsonObject.getString("msg");
					// A matching msg finishes the activity; any other value shows the server's
					// msg_word as a long toast.
					if ("Add_Nsurance".equals(msg)) {
						finish();
					}else {
						String msg_word = jsonObject.getString("msg_word");
						Toast.makeText(UpdatePopuInsuranceActivity.this, msg_word, Toast.LENGTH_LONG)
						.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTextView.setEnabled(true);
			}
		}.execute();
	}

	// 选择图片
	private void showDiaLoge() {
		// Offers two items, camera and gallery; each one starts an activity whose result returns
		// through onActivityResult.
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用相机
						// 指定拍照输出的文件路径和文件名
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
					}
				}).addSheetItem("从相册中获取", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						startPhoto();
					}
				}).show();
	}

	// 从相册中获取图片
	private void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The chooser lets the user pick the app; the picked content URI comes back in data under
		// REQUEST_GALLERY_CODE.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
	}

	// 调用系统的裁剪功能压缩图片
	private void reseSize(Uri inputUri, File outputFile) {
		// The 2:1 ratio and the 600x300 output match the half-width image view sized in onCreate;
		// the crop result is read back from outputFile under REQUEST_RESIZE_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so imagePath and the shown image stay
		// unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap bm;
			File outputFile;
			switch (requestCode) {
			case Constant.REQUEST_CAMERA_PHOTO_CODE:
				// In the camera case the input and output are the same header.png, so the crop
				// overwrites the photo it was given.
				File inputFile = new File(Environment.getExternalStorageDirectory() + File.separator
						+ "header.png");
				outputFile = new File(Environment.getExternalStorageDirectory() + File.separator
						+ "header.png");
				Uri inputUri = Uri.fromFile(inputFile);
				reseSize(inputUri, outputFile); // 调用裁剪功能方法
				break;

			case Constant.REQUEST_GALLERY_CODE:
				outputFile = new File(Environment.getExternalStorageDirectory() + File.separator
						+ "header.png");
				reseSize(data.getData(), outputFile); // 调用裁剪功能方法
				break;

			case Constant.REQUEST_RESIZE_CODE:
				// bm is null if the cropped file cannot be decoded.
				bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				// The upload runs off the UI thread and writes imagePath from that thread, taking
				// msg_word_1 whenever msg_1 is not "Err_Normal"; txt is never assigned, so
				// onPostExecute does nothing.
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... arg0) {
						try {
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bm);
							String result = HttpTool.uploadManyFile("http://www.hotstreet.example/Up.html",
									list);
							JSONArray jsonArray = new JSONArray(result);
							JSONObject obj = (JSONObject) jsonArray.get(0);
							String uploadMsg = obj.getString("msg_1");
							if (!"Err_Normal".equals(uploadMsg)) {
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
				// The bitmap is shown at once, before the upload completes and even if it fails,
				// so the preview can differ from the imagePath that update sends.
				mImageView.setImageBitmap(bm);
				break;
			}
		}
	}

	/**
	 * 销毁时清理图片缓存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ImageloaderTool cache whenever this screen is destroyed.
		ImageloaderTool.clearCache();
	}

	class ViewHolder {
		ImageView mImageView;
	}
}
