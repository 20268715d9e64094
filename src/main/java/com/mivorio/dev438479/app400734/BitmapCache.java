package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

/**
 * Process-wide cache of decoded asset images, bounded to an eighth of the heap; the detail
 * fragments and the index thumbnails share it.
 */
public final class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private BitmapCache(int maxKilobytes) {
		cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return instance;
	}

	/**
	 * Returns the cached drawable for the asset path; on a miss starts the task, which shows the
	 * image once decoded, and returns null.
	 */
	public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(assetPath);
		if (drawable == null) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		cache.put(assetPath, drawable);
	}
}
