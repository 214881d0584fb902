/*
 * Holds static helpers for screen width and for sizing views. Both size setters share setSize,
 * which writes the numbers straight into the view's existing LayoutParams. setListViewHeight
 * measures every row so that a ListView placed inside a scrolling parent can be given its full
 * height.
 */
package com.example.hotstreet.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 控件尺寸
 */
public class SetSize {

	public static int getScreenWidth(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * 设置控件的高和宽
	 */
	public static void setViewHeighe(View view, int height, int width) {
		setSize(view, height, width);
	}

	/**
	 * 设置RelativeLayout中控件的高和宽
	 */
	public static void setViewHeigheRelativeLayout(View view, int height, int width) {
		setSize(view, height, width);
	}

	private static void setSize(View view, int height, int width) {
		// The view must already have layout params, for example from being inflated into a parent;
		// if it has none, this is null and the next line throws.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		params.width = width;
		view.setLayoutParams(params);
	}

	/**
	 * ListView放在ScrollView中时，按全部行设置高度
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView builds a fresh row for every position, so the cost
			// grows with the adapter's size.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 5 rows of 100 px with a 2 px divider give
		// 500 + 2 × 4 = 508. An empty adapter gives 0, because the max keeps the divider count
		// from going negative.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
