/*
 * Shows an explanation image for an account that is not yet verified, read from the app's assets
 * at the path given in the "uri" extra and decoded into a bitmap. If the asset cannot be opened
 * the error is only printed and the image stays empty. The back image closes the screen.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.example.hotstreet.R;

/** 未认证时的说明页，显示 "uri" 指定的 assets 图片 */
public class AuthenticationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		ImageView imageView = (ImageView) findViewById(R.id.authentication_image);
		try {
			InputStream is = getAssets().open(getIntent().getStringExtra("uri"));
			imageView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.authentication_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
