package com.example.hotstreet.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 轮播图Gallery，页面销毁时调用destroy()释放图片
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解除适配器，释放显示的图片
	 */
	public void destroy() {
		setAdapter(null);
	}
}
