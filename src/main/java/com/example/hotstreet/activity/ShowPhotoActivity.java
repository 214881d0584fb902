/*
 * Full-screen pager over a list of photo URLs, opened at a given index, with a counter such as
 * "3/8". The PhotoList extra "list" supplies both the URLs and the start position. The adapter
 * builds one ImageView per page, and the page listener keeps the counter current. The image loader
 * cache is cleared when the screen closes.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.PhotoList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看大图
 */
public class ShowPhotoActivity extends Activity {

	private ViewPager mViewPager;
	private TextView mNumTextView;
	private List<String> mPhotos;
	private ImageLoader universalimageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		PhotoList list = (PhotoList) getIntent().getExtras().getSerializable("list");
		mPhotos = list.getPhotoList();
		mNumTextView = (TextView) findViewById(R.id.showphoto_text);
		findViewById(R.id.showphoto_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.showphoto_viewpager);
		mViewPager.setAdapter(new PhotoAdapter());
		// The counter is 1-based: page index 2 of 8 photos shows "3/8".
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mNumTextView.setText((position + 1) + "/" + mPhotos.size());
			}
		});
		// setCurrentItem does not report a page change when the target is already the current
		// page, for example 0, so the counter is also set directly below.
		mViewPager.setCurrentItem(list.getPosition());
		mNumTextView.setText((list.getPosition() + 1) + "/" + mPhotos.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageloaderTool.clearCache();
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView, added to the container and returned as the page key.
			// isViewFromObject compares that key by identity and destroyItem removes it.
			ImageView imageView = new ImageView(ShowPhotoActivity.this);
			universalimageloader.displayImage(mPhotos.get(position), imageView,
					ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
