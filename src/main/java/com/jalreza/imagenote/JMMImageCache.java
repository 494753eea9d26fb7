/*
 * Process-wide LRU memory cache of bitmaps sized to one eighth of the heap limit, with entries
 * weighed in KB.
 */
package com.jalreza.imagenote;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按 url 或文件路径作 key），最多占用可用内存的 1/8，超出时淘汰最久未用的。
 */
public class JMMImageCache {
	private static JMMImageCache instance;
	private LruCache<String, Bitmap> mMemoryCache;

	public static synchronized JMMImageCache getInstance() {
		if (instance == null) {
			instance = new JMMImageCache();
		}
		return instance;
	}

	private JMMImageCache() {
		// Sizes are in KB to match sizeOf: a 256 MB heap limit gives 262144 KB and a cache of
		// 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// At least 1 so even a tiny bitmap counts against the limit.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 以 KB 计
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * key 或 bitmap 为 null 时不缓存
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		if (key == null)
			return null;
		return mMemoryCache.get(key);
	}
}
