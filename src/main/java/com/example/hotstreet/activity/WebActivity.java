/*
 * Shows a web page in a WebView, taking the url and title from the launching intent. HttpWeb loads
 * the url, supplies the WebViewClient, and reports loading start and stop through
 * IWebLoadingListener, which shows or hides the progress bar. Both the back key and the back image
 * step back through the page history before closing the activity. onDestroy detaches the views and
 * asks HttpWeb to release its resources.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.utils.HttpWeb;
import com.example.hotstreet.utils.IWebLoadingListener;

/**
 * Web页面
 */
public class WebActivity extends Activity {
	
	private String url;
	private String title;
	private ProgressBar mLoadingBar;
	private WebView mWebView;
	private HttpWeb httpWeb;
	//Web加载状态监听
	private IWebLoadingListener mLoadingListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		
		findViewById(R.id.webview_back_image).setOnClickListener(mClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.webview_title_text);
		titleTextView.setText(title);
		
		mWebView = (WebView) findViewById(R.id.web_webview);
		
		// 加载监听
		mLoadingListener = new IWebLoadingListener() {
			
			@Override
			public void mStopLoading() {
				mLoadingBar.setVisibility(View.GONE);
			}
			
			@Override
			public void mStartLoading() {
				mLoadingBar.setVisibility(View.VISIBLE);
			}
		};
		
		httpWeb = new HttpWeb(mWebView,url,mLoadingListener);
		// 加载web资源
		httpWeb.load();
		// 覆盖WebView默认通过第三方或者系统浏览器打开的页面过程，通过当前的WebView加载
		mWebView.setWebViewClient(httpWeb.getWebViewClient());
		
		// The listener callbacks read this field only when they are invoked, so they depend on it
		// being assigned by then.
		mLoadingBar = (ProgressBar) findViewById(R.id.web_loading_progress);
		
	}
	
	/**
	 * 返回键优先在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is intercepted, and only while HttpWeb reports history; otherwise
		// default handling runs, and for back that closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && httpWeb.canGoBack()) {
			httpWeb.goBack();
			handled = true;
		} else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.webview_back_image:
				if(httpWeb.canGoBack()) {
					httpWeb.goBack();
				}else {
					finish();
				}
				break;
			}
		}
	};
	
	/**
	 * 资源回收
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// All child views, including the WebView, are removed from the container before HttpWeb
		// releases its resources.
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.webview_layout);
		mLayout.removeAllViews();
	
		httpWeb.resourceRelease();
	}
	
	
	
}
