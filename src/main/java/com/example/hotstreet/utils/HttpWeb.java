/*
 * Pairs a WebView with a fixed URL and a loading listener. The WebViewClient built in the
 * constructor keeps followed links in the same view and reports when a page starts and finishes.
 * The constructor never attaches that client, so the caller must pass getWebViewClient() to
 * setWebViewClient before load(), or the listener is never told.
 */
package com.example.hotstreet.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView加载
 */
public class HttpWeb {

	private WebView mWebView;
	private String mUrl;
	private IWebLoadingListener mLoadingListener;
	private WebViewClient mWebViewClient;

	public HttpWeb(WebView webView, String url, IWebLoadingListener loadingListener) {
		mWebView = webView;
		mUrl = url;
		mLoadingListener = loadingListener;
		mWebViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前WebView中打开
				view.loadUrl(url);
				// Returning true after loading the URL here tells the WebView the navigation is
				// handled, so the link opens in this view.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadingListener.mStartLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadingListener.mStopLoading();
			}
		};
	}

	/**
	 * 加载网页（不回调监听，由WebViewClient回调）
	 */
	public void load() {
		mWebView.loadUrl(mUrl);
	}

	public WebViewClient getWebViewClient() {
		return mWebViewClient;
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	/**
	 * 资源回收
	 */
	public void resourceRelease() {
		// Stops loading and drops the client before destroy, so no callback reaches the listener
		// while the view is torn down. Don't use the WebView after this.
		mWebView.stopLoading();
		mWebView.setWebViewClient(null);
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
