package com.example.hotstreet.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 轮播图：每隔几秒自动翻到下一张，destroy()停止
 */
public class MyGallery extends Gallery {

	private static final long INTERVAL = 4000;

	private Runnable mNextRunnable = new Runnable() {

		@Override
		public void run() {
			if (getCount() > 1) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		postDelayed(mNextRunnable, INTERVAL);
	}

	/**
	 * 停止自动翻页
	 */
	public void destroy() {
		removeCallbacks(mNextRunnable);
	}
}
