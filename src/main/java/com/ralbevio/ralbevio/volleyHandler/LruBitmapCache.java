/*
 * Gives Volley's ImageLoader a memory cache keyed by URL. It inherits least-recently-used eviction
 * from LruCache, and the limit passed to the constructor is counted in kilobytes because of
 * sizeOf.
 */
package com.ralbevio.ralbevio.volleyHandler;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache: bitmaps by URL, sized in KB.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division by 1024. A 400x300 ARGB_8888 bitmap is 480000 bytes, which counts as
		// 468. A bitmap under 1024 bytes counts as 0 and does not use up the limit.
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
