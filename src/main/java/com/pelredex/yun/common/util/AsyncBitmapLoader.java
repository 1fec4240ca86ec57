/*
 * Loads images by URL and caches them in memory through soft references, which the runtime may
 * clear under memory pressure. loadBitmap answers from the cache when it can. Otherwise each call
 * starts a new thread that downloads and caches the bitmap, then hands it to the callback on the
 * main thread.
 */
package com.pelredex.yun.common.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片并缓存在内存中。
 */
public class AsyncBitmapLoader {
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 图片加载完成的回调，在主线程运行 */
	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * 已缓存时立即返回图片；否则返回null，在后台下载，完成后把图片交给回调。
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageViewUtil.getImage(imageURL);
				// A failed download leaves the cache unchanged and never calls back, so the view
				// keeps whatever the caller put there.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}
}
