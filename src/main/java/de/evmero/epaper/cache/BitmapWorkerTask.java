package de.evmero.epaper.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import de.evmero.xsmag.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Loads scaled bitmaps into an ImageView in the background, using a disk cache.
 */
public final class BitmapWorkerTask extends AsyncTask<File, Void, Bitmap> {

	/**
	 * Stays null when the cache directory could not be opened; readers then skip caching. Read and
	 * written only while holding diskCacheLock.
	 */
	static DiskLruImageCache diskCache;

	final static Object diskCacheLock = new Object();

	/**
	 * Cleared once by DiskCacheInitTask, even on failure; getCachedBitmap blocks until then.
	 */
	static boolean diskCacheNotReady = true;

	/**
	 * Only set when doInBackground starts, so loadBitmap sees null for a task that has not run yet
	 * and treats it as a different file.
	 */
	private File file = null;

	/**
	 * Weak so a pending task does not keep a recycled or destroyed view alive.
	 */
	private final WeakReference<ImageView> viewRef;

	private int reqHeight;
	private int reqWidth;

	private BitmapWorkerTask(final ImageView view, final int width, final int height) {
		viewRef = new WeakReference<ImageView>(view);
		reqHeight = height;
		reqWidth = width;
	}

	/**
	 * Work out the required scaling factor.
	 * 
	 * @param options
	 * @return
	 */
	private int calculateSampleSize(final BitmapFactory.Options options) {
		// Powers of two only. Example: a 2000x1500 image for 400x300 gives halves 1000x750; 1
		// becomes 2, then 4, and stops at 250 < 400, so the decode is 500x375, still at least the
		// requested size.
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1 when the image already fits in both dimensions.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Return any previously cached instance of the bitmap, or null if it doesn't exist.
	 * 
	 * @param path
	 * @return
	 */
	private static Bitmap getCachedBitmap(final String path) {
		Bitmap image = null;
		synchronized (diskCacheLock) {
			// Loop guards against spurious wakeups; an interrupt is only logged and the wait
			// resumes.
			while (diskCacheNotReady) {
				try {
					diskCacheLock.wait();
				} catch (InterruptedException e) {
					Log.d("KioskBitmapWorkerTask", "diskCache not ready yet");
				}
			}
			// A failed cache init leaves this null, so the caller decodes from the file instead.
			if (null != diskCache) {
				image = diskCache.getBitmap(path);
			}
		}
		return image;
	}

	/**
	 * @param view
	 *            Any ImageView
	 * @return Retrieve the currently active work task (if any) associated with this ImageView.
	 */
	private static BitmapWorkerTask getWorkerTask(final ImageView view) {
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable instanceof TaskDrawable) {
				// Null when the task has already been garbage collected.
				return ((TaskDrawable) drawable).taskRef.get();
			}
		}
		return null;
	}

	/**
	 * Fetch the required image from the cache if present, or go fetch it from storage
	 * 
	 * @param file
	 * @param view
	 * @param res
	 * @param width
	 * @param height
	 */
	public static void loadBitmap(final File file, final ImageView view, final Resources res,
			final int width, final int height) {
		boolean runNewTask = false;
		final BitmapWorkerTask task = getWorkerTask(view);
		if (null != task) {
			final File taskFile = task.file;
			// A null task file means the old task has not started, so it is cancelled and replaced
			// even if it was for the same file.
			if (null == taskFile || !taskFile.equals(file)) {
				Log.i("KioskBitmapWorkerTask", "Could cancel: " + file.getAbsolutePath());
				task.cancel(true);
				runNewTask = true;
			}
		} else {
			runNewTask = true;
		}
		if (runNewTask) {
			final BitmapWorkerTask newTask = new BitmapWorkerTask(view, width, height);
			// The placeholder links the view to its task so later calls and onPostExecute can find
			// it.
			final Drawable drawable = new TaskDrawable(res, newTask);
			view.setImageDrawable(drawable);
			newTask.execute(file);
		}
	}

	/**
	 * Start the task to initialise the disk cache.
	 * 
	 * @param cacheId
	 * @param context
	 */
	public static void startDiskCacheInit(final String cacheId, final Context context) {
		final DiskCacheInitTask initTask = new DiskCacheInitTask(context, cacheId);
		// The argument is ignored by DiskCacheInitTask.
		initTask.execute("");
	}

	/**
	 * Load the image from file and scale it as required.
	 */
	@Override
	protected Bitmap doInBackground(final File... params) {
		file = params[0]; // We'll need this again later
		final String path = file.getName();
		// The requested size is part of the key, so each size is cached separately, e.g.
		// "cover.jpg-200-300".
		final String key = String.format("%s-%d-%d", path, reqWidth, reqHeight);
		Log.d("KioskBitmapWorkerTask", "decodeSampleBitmapFromFile: " + key);

		// See whether the bitmap is already in the cache, or create it on demand
		Bitmap image = BitmapWorkerTask.getCachedBitmap(key); // Try & get from cache
		if (null != image) {
			Log.d("KioskBitmapWorkerTask", "Loaded image from cache: " + key);
		} else {
			// Decode the image file into a scaled Bitmap sized to fill the view
			// (or fit within it), but still at least the size needed by the image view.
			Log.d("KioskBitmapWorkerTask", "Loaded image from disk: " + file);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// First just get bounds for pre-calculating scaling
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inSampleSize = calculateSampleSize(options);
			// Calculate inSampleSize
			options.inJustDecodeBounds = false;
			image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// hasImage is checked under the lock so two tasks decoding the same key do not both
			// write it.
			synchronized (BitmapWorkerTask.diskCacheLock) {
				Log.d("KioskBitmapWorkerTask", "Adding bitmap to cache for: " + key);
				if (null != BitmapWorkerTask.diskCache && !BitmapWorkerTask.diskCache.hasImage(key)) {
					final DiskLruImageCache cache = BitmapWorkerTask.diskCache;
					DiskLruCache.Editor editor = null;
					try {
						// Write the bitmap through a cache editor, then commit or abort the entry
						editor = cache.diskCache.edit(DiskLruImageCache.diskKey(key));
						if (editor != null) {
							if (cache.writeBitmap(image, editor)) {
								cache.diskCache.flush();
								editor.commit();
								Log.d("DiskLruImageCache", "Put image to disk: " + key);
							} else {
								editor.abort();
								Log.d("DiskLruImageCache", "Could not write image: " + key);
							}
						}
					} catch (IOException e) {
						Log.w("DiskLruImageCache", "Could not put image to cache: " + e, e);
						// An editor that is neither committed nor aborted keeps the entry locked
						// for later edits.
						if (editor != null) {
							try {
								editor.abort();
							} catch (IOException ignored) {
							}
						}
					}
				} else {
					Log.d("KioskBitmapWorkerTask", "Could not save bitmap to cache");
				}
			}
		}
		return image;
	}

	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		Bitmap image = bitmap;
		// A cancelled task never shows its bitmap, even if decoding finished.
		if (isCancelled()) {
			image = null;
			Log.i("KioskBitmapWorkerTask", "Do not display canceled image");
		}
		if (null != viewRef && null != image) {
			final ImageView view = viewRef.get();
			final BitmapWorkerTask task = getWorkerTask(view);
			// Only set the bitmap if the view still belongs to this task; a reused view bound to a
			// newer task is left alone.
			if (this == task && null != view) {
				view.setImageBitmap(image);
				final Animation ca = AnimationUtils.loadAnimation(view.getContext(), R.anim.kiosk_cover_in);
				view.setAnimation(ca);
			}
		}
	}

}
