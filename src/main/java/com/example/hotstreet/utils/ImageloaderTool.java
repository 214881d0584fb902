/*
 * Wraps the universal-image-loader singleton for three tasks: a one-time default initialization,
 * display options with placeholders and a fade-in, and clearing the memory cache.
 */
package com.example.hotstreet.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载（universal-image-loader）
 */
public class ImageloaderTool {

	/**
	 * 初始化图片加载，已初始化时直接返回
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The check makes repeated calls return the same configured singleton instead of
		// initializing it again.
		if (!imageLoader.isInited()) {
			// The application context is passed so the loader's configuration does not keep the
			// calling activity alive.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	/**
	 * 淡入显示
	 * @param loadingImage 加载中
	 * @param emptyImage 地址为空
	 * @param failImage 加载失败
	 */
	public static DisplayImageOptions getFadeOptions(int loadingImage, int emptyImage, int failImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageForEmptyUri(emptyImage)
				.showImageOnFail(failImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * 清除内存缓存（不销毁加载器）
	 */
	public static void clearCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// Only the memory cache is cleared; disk-cached images stay and are reloaded from disk
			// on the next display.
			imageLoader.clearMemoryCache();
		}
	}
}
