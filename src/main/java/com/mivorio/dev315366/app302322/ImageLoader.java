package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the home screen's icons (R.array.activity_000_icons) by index on a loader thread, keeps
 * them in a DrawableCache and hands each to its DrawableCallback on the constructing thread.
 */
public final class ImageLoader {
	/**
	 * Created with the constructing thread's Looper. Deliveries posted through it run on that
	 * thread.
	 */
	final Handler handler = new Handler();
	final LoadRunnable loadRunnable = new LoadRunnable(this);
	WeakReference contextRef = null;
	WeakReference iconArrayRef = null;
	private int iconArrayId = 0;
	final DrawableCache cache;
	final ArrayList pendingLoads;
	/**
	 * Its lifetime is not tied to the context, which is held only weakly.
	 */
	Thread loaderThread = new Thread(loadRunnable);

	ImageLoader(final DrawableCache cache, final Context context) {
		this.cache = cache;
		pendingLoads = new ArrayList();

		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(context);

		final Resources res = context.getResources();
		if (res != null) {
			// The icon TypedArray is held only weakly. LoadRunnable obtains it again through
			// reloadIcons once it has been collected.
			iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayId));
		}
	}

	/**
	 * Queues the icon at index for callback and starts a loader thread to drain the queue.
	 */
	public final void load(final int index, final DrawableCallback callback) {
		final LoadTask task = new LoadTask(this);
		task.index = index;
		task.callback = callback;
		synchronized (loadRunnable) {
			pendingLoads.add(task);
		}
		loaderThread = new Thread(loadRunnable);
		loaderThread.start();
	}

	public final void recycleIcons() {
		TypedArray iconArray = null;
		if (iconArrayRef != null) {
			iconArray = (TypedArray)iconArrayRef.get();
		}

		if (iconArray != null) {
			iconArray.recycle();
		}
	}

	public final void reloadIcons(final Resources res) {
		// The old array is recycled before a new one is obtained. A null res leaves the collected
		// or recycled reference in place.
		recycleIcons();
		if(res!= null) {
			iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayId));
		}
	}
}
