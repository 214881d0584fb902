/*
 * A Gallery whose destroy() detaches every child view through removeAllViewsInLayout, which
 * removes them without requesting a new layout.
 */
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
	 * 移除已显示的图片视图，释放图片
	 */
	public void destroy() {
		removeAllViewsInLayout();
	}
}
