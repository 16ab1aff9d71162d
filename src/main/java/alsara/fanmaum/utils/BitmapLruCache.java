package alsara.fanmaum.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmaps keyed by file path, limited to an eighth of the app's heap; the least recently
 * used go first.
 */
public class BitmapLruCache {

	private final LruCache<String, Bitmap> mCache;

	public BitmapLruCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** null on a miss */
	public Bitmap get(String key) {
		if (key == null)
			return null;
		return mCache.get(key);
	}

	/** Keeps bitmap under key; a null key or bitmap is not kept */
	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		mCache.put(key, bitmap);
	}
}
