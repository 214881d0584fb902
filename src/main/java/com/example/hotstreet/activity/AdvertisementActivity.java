/*
 * Displays one advertisement passed in as a Serializable under "adlist": its name as the title and
 * its picture URLs as a list of large images. The URL array is read once into pList, which the
 * inner adapter uses for the row count, the item and the image source. The image loader is created
 * before the adapter is set, so it exists when rows are first drawn. Leaving the screen clears the
 * loader's cache.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.Advertisement;
import com.example.hotstreet.utils.ImageloaderTool;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 广告详情：标题和图片列表 */
public class AdvertisementActivity extends Activity {
	private String[] pList;
	private ImageLoader universalimageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		// The launching intent must carry an Advertisement under "adlist"; with no extras
		// getExtras() returns null and this line throws.
		Advertisement ad = (Advertisement) getIntent().getExtras().getSerializable("adlist");
		pList = ad.getPList();
		universalimageloader = ImageloaderTool.initImageLoader(this);
		((TextView) findViewById(R.id.advertisement_title)).setText(ad.getName());
		((ListView) findViewById(R.id.advertisement_list)).setAdapter(new MyAdapter());
		findViewById(R.id.advertisementa_break_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pList.length;
		}

		@Override
		public Object getItem(int position) {
			return pList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a null convertView is inflated once, and a reused row has its
			// image replaced from the new URL. The same loading drawable is passed for all three
			// placeholder arguments.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_imagesbig_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imagelist_image);
			universalimageloader.displayImage(pList[position], imageView, ImageloaderTool.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageloaderTool.clearCache();
	}
}
