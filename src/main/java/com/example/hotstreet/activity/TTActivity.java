/*
 * Shows a static about page from the activity_load layout; tapping the back image closes it.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.hotstreet.R;

/** 关于我们 */
public class TTActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		findViewById(R.id.tt_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
