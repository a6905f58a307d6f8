package com.valdelin.AsyncImageLoader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valdelin.common.BitmapManager;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {

	private Handler handler = new Handler(Looper.getMainLooper());
	private BitmapManager bm = new BitmapManager();

	/**
	 * 加载完成后在主线程回调；callback 为 null 时直接显示在 imageView
	 */
	public void loadBitmap(final ImageView imageView, final String imageUrl, final ImageCallback callback) {
		if (callback == null) {
			bm.loadBitmap(imageUrl, imageView);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapManager.getBitmap(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageView, imageUrl);
					}
				});
			}
		}.start();
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl);
	}
}
