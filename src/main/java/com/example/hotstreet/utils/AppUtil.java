/*
 * Creates and shows a progress dialog with the given message that stays open on an outside touch.
 * The caller must dismiss the returned dialog, as BaseActivity.doPost does when its reply arrives.
 */
package com.example.hotstreet.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class AppUtil {

	/**
	 * 显示进度框，返回已显示的对话框
	 */
	public static ProgressDialog showProgress(Context context, String message) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage(message);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		return progress;
	}
}
