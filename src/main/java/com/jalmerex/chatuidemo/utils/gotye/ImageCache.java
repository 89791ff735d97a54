/*
 * Holds one process-wide LRU map from string keys to bitmaps, capped at an eighth of the VM's
 * maximum heap.
 */
package com.jalmerex.chatuidemo.utils.gotye;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts in kilobytes to match the capacity's unit, so eviction follows bitmap memory
			// rather than entry count.
			return value.getByteCount() / 1024;
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
