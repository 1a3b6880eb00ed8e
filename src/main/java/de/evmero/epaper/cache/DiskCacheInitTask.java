package de.evmero.epaper.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Initialise the disk cache in a background task.
 */
final class DiskCacheInitTask extends AsyncTask<String, Void, Void> {

	/**
	 * The context is held for the lifetime of the task.
	 */
	private Context context;

	private String cacheName;

	DiskCacheInitTask(final Context context, final String cacheName) {
		this.context = context;
		this.cacheName = cacheName;
	}

	private Void initDiskCache() {
		Log.d("InitDiskCache", "start initialising DiskLRUCache");
		// Holding the lock while building the cache makes waiters see diskCache set before the
		// ready flag is cleared.
		synchronized (BitmapWorkerTask.diskCacheLock) {
			final DiskLruImageCache cache = new DiskLruImageCache(context, cacheName);
			// A cache whose directory could not be opened is not used; images still load from disk.
			BitmapWorkerTask.diskCache = null != cache.diskCache ? cache : null;
			// Cleared even when the cache failed, so waiting readers stop blocking and fall back
			// to disk.
			BitmapWorkerTask.diskCacheNotReady = false;
			BitmapWorkerTask.diskCacheLock.notifyAll(); // Wake any waiting threads
			Log.d("InitDiskCache", "done initialising DiskLRUCache");
		}
		return null;
	}

	@Override
	protected Void doInBackground(final String... data) {
		return initDiskCache();
	}

}
