package de.evmero.epaper.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that keeps a weak reference to the BitmapWorkerTask in case it later needs to
 * be cancelled.
 * 
 * When the ImageView gets bound to its new drawable, the current ImageDrawable is discarded.
 * Therefore by keeping a second reference to the underlying BitmapWorkerTask,
 * you should be able to get a hold of the previous AsyncTask when you need to cancel it
 * - for instance when a view is reused by its ListAdapter.  
 */
final class TaskDrawable extends BitmapDrawable {
	
	/**
	 * Weak so the placeholder does not keep a finished or cancelled task alive.
	 */
	final WeakReference<BitmapWorkerTask> taskRef;

	public TaskDrawable(final Resources res, final BitmapWorkerTask task) {
		// A null bitmap makes this an empty placeholder that draws nothing.
		super(res, (Bitmap) null);
		this.taskRef = new WeakReference<BitmapWorkerTask>(task);
	}
	
}
