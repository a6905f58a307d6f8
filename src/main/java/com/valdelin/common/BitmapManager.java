/*
 * Loads images from http(s) addresses or local paths on three background threads, keeps them in a
 * static memory cache and sets them on ImageViews through a main-thread handler. pending records
 * the address each view last asked for, and the callback checks it again, so a recycled list view
 * shows only its latest image.
 */
package com.valdelin.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载：网络地址或本地路径，后台线程读取，主线程显示，内存缓存
 */
public class BitmapManager {

	/**
	 * Capacity is counted in bytes: an eighth of the heap limit, capped at 16 MB. sizeOf uses row
	 * bytes times height, so a 100 × 100 ARGB_8888 bitmap counts as 400 × 100 = 40000.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "BitmapManager");
					t.setDaemon(true);
					return t;
				}
			});
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的地址，列表复用时丢弃旧结果 */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private int defaultRes;

	public BitmapManager() {
	}

	/**
	 * context 可以为 null；defaultRes 在图片加载完成前显示
	 */
	public BitmapManager(Context context, int defaultRes) {
		this.defaultRes = defaultRes;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		if (imageView == null)
			return;
		synchronized (pending) {
			// The address is recorded even on a cache hit or when it is empty. Any older load
			// still running for this view is then dropped when it finishes.
			pending.put(imageView, url);
		}
		Bitmap bitmap = StringUtils.isEmpty(url) ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultRes != 0)
			imageView.setImageResource(defaultRes);
		if (StringUtils.isEmpty(url))
			return;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = getBitmap(url);
				if (bm == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							// This runs on the main thread. If a later loadBitmap changed this
							// view's entry, the result is stale and is thrown away.
							if (!url.equals(pending.get(imageView)))
								return;
							pending.remove(imageView);
						}
						imageView.setImageBitmap(bm);
					}
				});
			}
		});
	}

	/**
	 * 读取图片（阻塞），失败时为 null；结果放入内存缓存
	 */
	private static Bitmap getBitmap(String url) {
		if (StringUtils.isEmpty(url))
			return null;
		// The cache is checked again because another thread may have loaded the same address since
		// the caller looked.
		Bitmap bm = cache.get(url);
		if (bm != null)
			return bm;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
				bm = BitmapFactory.decodeStream(in);
			} else {
				bm = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
			}
		} catch (Exception e) {
			LogUtil.v("图片加载失败 " + url + " " + e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		// Undecodable data gives null. Null is never cached and leaves the view on its default
		// image.
		if (bm != null)
			cache.put(url, bm);
		return bm;
	}
}
