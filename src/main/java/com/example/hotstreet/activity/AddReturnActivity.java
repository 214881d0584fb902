/*
 * Lets the user write a reply with several images and posts it for the item whose ID arrives in
 * the launching Intent. mImages holds the picked bitmaps followed by a fixed add-image
 * placeholder, which the grid shows last. Tapping the placeholder opens the camera/gallery sheet;
 * tapping any other tile offers to delete it. Publishing uploads all of mImages, joins the
 * returned paths with "|" into path, and then addPopu posts the text, path and id. On success it
 * returns BLOG_RETURN_RESULT_CODE to the caller and finishes.
 */
package com.example.hotstreet.activity;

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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.ActionSheetDialog;
import com.example.hotstreet.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.example.hotstreet.utils.ActionSheetDialog.SheetItemColor;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.HttpTool;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddReturnActivity extends BaseActivity{
	private GridView mImageGridView;
	private EditText mContentEditText;
	/**
	 * Its last element is always the placeholder added in onCreate, and new images are inserted at
	 * size()-1 to keep it last.
	 */
	private List<Bitmap> mImages;
	private MyAdapter myAdapter;
	private TextView mPublish;
	/**
	 * strs and path are cleared and rebuilt on every publish.
	 */
	private List<String> strs=new ArrayList<String>();
	private String path="";
	private String context="";
	/**
	 * Null when the launching Intent has no "ID" extra; encode then passes the null on, and
	 * concatenation sends "null".
	 */
	private String id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreturn);
		id=this.getIntent().getStringExtra("ID");
		mImageGridView=(GridView)findViewById(R.id.addreturn_image_gridview);
		mImages = new ArrayList<Bitmap>();
		Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg);
		mImages.add(bm);
		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);
		mContentEditText=(EditText)findViewById(R.id.addreturn_context_edittext);
		findViewById(R.id.addreturn_back_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPublish=(TextView)findViewById(R.id.addreturn_publish_text);
		mPublish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPublish.setEnabled(false);
				new AsyncTask<Void,Void,String>(){
					String txt;
					@Override
					protected String doInBackground(Void... arg0) {

						try {
							// Uploads the whole list, placeholder bitmap included.
							txt=HttpTool.uploadManyFile("http://www.sample-host.example/Up.html", mImages);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return txt;
					}
					
					protected void onPostExecute(String result) {
						strs.clear();
						path = "";
						try {
							JSONArray array=new JSONArray(result);
							// Stops before the placeholder and reads msg_word_1 upward. With two
							// photos, size is 3, so i runs over 0 and 1; only i=0 satisfies i<1
							// and gets a trailing "|", giving "p1|p2".
							for (int i = 0; i < mImages.size()-1; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String picPath=jsonObject.getString("msg_word_"+(i+1));
								if(i<mImages.size()-2){
									strs.add(picPath+"|");
								}else{
									strs.add(picPath);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						for(String pic:strs){
							path+=pic;
						}
						// Runs even if the parse above failed, with whatever path was built before
						// the failure.
						try {
							addPopu(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mPublish.setEnabled(true);
					}
				}.execute();
			
			}
		});
		
	}
	private void addPopu(final String id) throws Exception{
		final URL url=new URL("http://servicepartner.sample-host.example/Service.asmx/Add_Blog_Replay_Partner");
		// The reply text is read here, after the image upload has completed, not when publish was
		// tapped.
		context=mContentEditText.getText().toString();
		final String rsaParams=SharedPrefrencesTool.getString(AddReturnActivity.this,"params");
		new AsyncTask<Void, Void, String>() {
			String txt;
			@Override
			protected String doInBackground(Void... arg0) {
				// i_x and i_y are always sent as 0.
				String params = "i_content="+encode(context)+"&i_pic="+encode(path)+"&i_x=0&i_y=0&id="+encode(id)+"&u="+encode(rsaParams);
				try {
					txt = HttpTool.loginPost(url, params, AddReturnActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONArray array=new JSONArray(result);
					JSONObject jsonObject = array.getJSONObject(0);
					String msg=jsonObject.getString("msg");
					if("Add_Blog_Replay_Partner".equals(msg)){
						Intent intent=new Intent();
						// The caller receives this custom code rather than RESULT_OK, so it must
						// check for BLOG_RETURN_RESULT_CODE.
						setResult(Constant.BLOG_RETURN_RESULT_CODE,intent);
						finish();
					}else{
						String msg_word=jsonObject.getString("msg_word");
						Toast.makeText(AddReturnActivity.this, msg_word, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}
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
	 * Reads mImages directly, so every list change must be followed by a notify call.
	 */
	class MyAdapter extends BaseAdapter{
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
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_images_item, parent, false);
				vh.mImageView = (ImageView) convertView.findViewById(R.id.images_image);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Hides tiles from position 9 on, so at most nine tiles (positions 0 to 8) are
			// visible.
			if( position > 8 ){
				vh.mImageView.setVisibility(View.GONE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			vh.mImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The last position is the placeholder, so it opens the picker instead of
					// offering deletion.
					if (position == mImages.size() - 1) {
						showDiaLoge();
					}else{
						new AlertDialog(AddReturnActivity.this).builder()
						.setTitle("是否删除图片")
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is the value captured when this tile was bound;
								// invalidating the data makes the grid rebind every tile with
								// fresh positions.
								mImages.remove(position);
								myAdapter.notifyDataSetInvalidated();
							}
						}).setNegativeButton("取消", new OnClickListener() {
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
	class ViewHolder{
		ImageView mImageView;
	}
	/**
	 * 显示选择框
	 */
	private void showDiaLoge() {
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Only starts the camera when external storage is mounted. Without
								// EXTRA_OUTPUT, the camera returns a small bitmap in the "data"
								// extra, which onActivityResult reads.
								if (Environment.getExternalStorageState().equals(
				                        Environment.MEDIA_MOUNTED)) {
				                    Intent intent = new Intent(
				                            MediaStore.ACTION_IMAGE_CAPTURE);
				                    startActivityForResult(intent, Constant.REQUEST_CAMERA_PHOTO_CODE);
				                } else {
				                    Toast.makeText(AddReturnActivity.this, "sdcard不可用",
				                            Toast.LENGTH_SHORT).show();
				                }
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
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // 调用android的图库
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), Constant.REQUEST_GALLERY_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_CAMERA_PHOTO_CODE: // 拍照传来的图片
				//获得返回的图片
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				//显示缩略图
				mImages.add(mImages.size()-1, photo);
                myAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUEST_GALLERY_CODE: // 相册的裁剪时用到
				Bitmap bmp=null; 
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				try { 
				    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				    // Decodes at a quarter of each side; a 4000x3000 image becomes 1000x750,
				    // sixteen times fewer pixels.
				    bitmapOptions.inSampleSize = 4;//压缩图片宽高为原来的四分之一
				    bmp = BitmapFactory.decodeStream(cr.openInputStream(uri),null,bitmapOptions);
				    
				} catch (FileNotFoundException e) { 
				    e.printStackTrace(); 
				}
				// bmp stays null when the Uri cannot be opened.
				mImages.add(mImages.size()-1, bmp);
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	}
}
