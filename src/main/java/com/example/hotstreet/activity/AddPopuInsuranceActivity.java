/*
 * Collects insurance details from a form plus one cover image, and posts them to a remote service.
 * The cover image comes from the camera or the gallery and goes through the system crop activity
 * at a 2:1 ratio into header.png on external storage. It is then uploaded on a background task,
 * and the returned server path is kept in imagePath. The publish button reads the form and calls
 * addPopu, which sends the fields and imagePath as a URL-encoded POST on another background task.
 * On a matching reply it opens PopularizeInsuranceActivity; otherwise it shows the server's
 * message. The image upload has to finish before publishing for imagePath to hold a server path.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPopuInsuranceActivity extends BaseActivity{
	private EditText mNameEditText,mComEditText,mTypeEditText,mAgeEditText,mDeadlineEditText,mCrowdEditText,mFeatureEditText,mScopeEditText
			,mExplainEditText;
	private ImageView mImageView;
	private RelativeLayout mRelativeLayout;
	/**
	 * Server path of the uploaded cover image. It stays empty until the crop branch of
	 * onActivityResult stores msg_word_1, and addPopu sends it as both i_face and i_pic.
	 */
	private String imagePath="";
	/**
	 * Created in addPopu and dismissed in that request's onPostExecute.
	 */
	private ProgressDialog progress;
	private TextView mTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpopu_insurance);
		mNameEditText=(EditText)findViewById(R.id.addpopu_insurance_name_edittext);
		mComEditText=(EditText)findViewById(R.id.addpopu_insurance_com_edittext);
		mTypeEditText=(EditText)findViewById(R.id.addpopu_insurance_type_edittext);
		mAgeEditText=(EditText)findViewById(R.id.addpopu_insurance_age_edittext);
		mDeadlineEditText=(EditText)findViewById(R.id.addpopu_insurance_deadline_edittext);
		mCrowdEditText=(EditText)findViewById(R.id.addpopu_insurance_crowd_edittext);
		mFeatureEditText=(EditText)findViewById(R.id.addpopu_insurance_feature_edittext);
		mScopeEditText=(EditText)findViewById(R.id.addpopu_insurance_scope_edittext);
		mExplainEditText=(EditText)findViewById(R.id.addpopu_insurance_explain_edittext);
		
		mImageView=(ImageView)findViewById(R.id.addpopu_insurance_image);
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDiaLoge();
			}
		});
		mRelativeLayout=(RelativeLayout)findViewById(R.id.addpopu_insurance_layout);
		// Sizes the image area to the full display width and half that height, matching the 2:1
		// crop in reseSize; a 1080-pixel-wide display gives a 1080x540 area. The cast requires the
		// area's parent to be a LinearLayout.
		WindowManager wm = this.getWindowManager();
		int mWidth = wm.getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams(); //取控件当前的布局参数 
		linearParams.height = mWidth/2;
		linearParams.width = mWidth;
		mRelativeLayout.setLayoutParams(linearParams); 
		
		findViewById(R.id.addpopu_insurance_back_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		mTextView=(TextView)findViewById(R.id.addpopu_insurance_publish_text);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextView.setEnabled(false);
				String name=mNameEditText.getText().toString();
				mComEditText.getText().toString();
				String type=mTypeEditText.getText().toString();
				String age=mAgeEditText.getText().toString();
				String deadline=mDeadlineEditText.getText().toString();
				String crowd=mCrowdEditText.getText().toString();
				String feature=mFeatureEditText.getText().toString();
				String scope=mScopeEditText.getText().toString();
				String expiain=mExplainEditText.getText().toString();
				try {
					// addPopu receives a single space as company, not the text read from
					// mComEditText above.
					addPopu(name, " ", type, age, deadline, crowd, feature, scope, expiain);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTextView.setEnabled(true);
			}
		});
		
	}
	private void addPopu(final String name,final String company,final String type,final String age,final String deadline,
			final String crowd,final String feature,final String scope,final String expiain) throws Exception{
		// The dialog stays up until onPostExecute of the request below dismisses it.
		progress = AppUtil.showProgress(AddPopuInsuranceActivity.this, "正在加载数据...");
		final URL url=new URL("http://servicepartner.sample-host.example/Service.asmx/Add_Nsurance");
		// Value stored under "params" by SharedPrefrencesTool, sent as the u field.
		final String rsaParams=SharedPrefrencesTool.getString(AddPopuInsuranceActivity.this,"params");
		// Only shows a message; execution continues to the request below either way.
		if("".equals(imagePath)){
			Toast.makeText(this, "封面图不能为空", Toast.LENGTH_LONG).show();
		}
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				// Every value passes through encode, so characters such as & or = in user text
				// cannot split fields; "a&b" is sent as "a%26b". imagePath is read here on the
				// worker thread, when the task runs.
				String params = "i_name="+encode(name)+"&i_face="+encode(imagePath)+"&i_company="+encode(company)+"&i_sort="+encode(type)+"&i_age="+encode(age)+"&i_year="+encode(deadline)+"" +
						"&i_person="+encode(crowd)+"&i_characteristic="+encode(feature)+"&i_range="+encode(scope)+"&i_notice="+encode(expiain)+"&i_pic="+encode(imagePath)+"&u="+encode(rsaParams);
				try {
					txt = HttpTool.loginPost(url, params, AddPopuInsuranceActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// txt stays null if loginPost throws, and the reply parse in onPostExecute then
				// lands in its catch block.
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The reply is read as a JSON array whose first object carries msg. A msg
					// equal to the service method name means success; any other value comes with a
					// msg_word text for the user.
					JSONArray array=new JSONArray(result);
					JSONObject jsonObject = array.getJSONObject(0);
					String msg=jsonObject.getString("msg");
					if("Add_Nsurance".equals(msg)){
						Intent mBaoxian=new Intent(AddPopuInsuranceActivity.this, PopularizeInsuranceActivity.class);
						startActivity(mBaoxian);
					}else{
						String msg_word=jsonObject.getString("msg_word");
						Toast.makeText(AddPopuInsuranceActivity.this, msg_word, Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both steps sit outside the try, so the button is re-enabled and the dialog
				// closed after success and failure alike.
				mTextView.setEnabled(true);
				progress.dismiss();
			}

		}.execute();
	}
	/**
	 * Returns null for null input, and string concatenation then sends the text "null". UTF-8 is a
	 * charset every Java platform must support, so the IllegalStateException branch is not
	 * expected to run.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * 显示选择框
	 */
	private void showDiaLoge() {
		// Neither back nor an outside tap closes the sheet, so the user must pick one of its two
		// items.
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full photo to header.png on external
								// storage. The crop step later reads and writes this same path.
								File file = new File(Environment
										.getExternalStorageDirectory() + File.separator + "header.png");
								Uri uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
							}
						})
				.addSheetItem("从相册中获取", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startPhoto();
							}
						}).show();

	}
	/**
	 * 从相册拿
	 */
	private void startPhoto() {
		// The picked image returns as a content Uri in the result Intent, handled under
		// REQUEST_GALLERY_CODE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // 调用android的图库
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
	}

	/**
	 * 裁剪图片
	 */
	private void reseSize(Uri inputUri, File outputFile) {
		// Asks the system crop activity for a 2:1 region scaled to 600x300, written to outputFile.
		// Its result returns under REQUEST_RESIZE_CODE, which uploads and shows the image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, Constant.REQUEST_RESIZE_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through without any change.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_CAMERA_PHOTO_CODE: // 拍照传来的图片
				// Input and output are the same file, so the crop overwrites the camera photo in
				// place.
				File inputFile = new File(Environment
						.getExternalStorageDirectory() + File.separator + "header.png");
				File outputFile = new File(Environment
						.getExternalStorageDirectory() + File.separator + "header.png");
				Uri inputUri = Uri.fromFile(inputFile);
				reseSize(inputUri, outputFile);
				break;
			case Constant.REQUEST_RESIZE_CODE: // 裁剪图片
				// Decoded on the UI thread from the cropped file. The same bitmap is both uploaded
				// and shown in the preview.
				final Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + File.separator + "header.png");
				new AsyncTask<Void, Void, String>() {
					String txt;

					@Override
					protected String doInBackground(Void... arg0) {
						try {
							List<Bitmap> list=new ArrayList<Bitmap>();
							list.add(bm);
							String result = HttpTool
									.uploadManyFile(
											"http://www.sample-host.example/Up.html",
											list);
							JSONArray array = new JSONArray(result);
							JSONObject jsonObject = array.getJSONObject(0);
							String msg = jsonObject.getString("msg_1");
							// On Err_Normal, imagePath keeps its previous value.
							if("Err_Normal".equals(msg)){
							}else{
								imagePath = jsonObject.getString("msg_word_1");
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
				// The preview is set at once, before the background upload has finished.
				mImageView.setImageBitmap(bm);
				break;
			case Constant.REQUEST_GALLERY_CODE: // 相册的裁剪时用到
				File outputFile2 = new File(Environment
						.getExternalStorageDirectory() + File.separator + "header.png");
				// The gallery Uri is cropped into header.png and then follows the same
				// REQUEST_RESIZE_CODE path as a camera photo.
				reseSize(data.getData(), outputFile2);
				break;
			default:
				break;
			}

		}
	}
	class ViewHolder{
		ImageView mImageView;
	}
}
