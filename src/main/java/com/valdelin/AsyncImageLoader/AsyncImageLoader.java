/*
 * Passes each image request straight to a BitmapManager owned by this loader.
 */
package com.valdelin.AsyncImageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valdelin.common.BitmapManager;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {

	private BitmapManager bm = new BitmapManager();

	/**
	 * 显示在 imageView；调用者都不传 callback
	 */
	public void loadBitmap(ImageView imageView, String imageUrl, ImageCallback callback) {
		// The callback argument is not used; only the URL and view reach BitmapManager.
		bm.loadBitmap(imageUrl, imageView);
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl);
	}
}
