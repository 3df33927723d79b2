/*
 * Hands an already cached drawable to a LoadTask's callback. The drawable is looked up by the
 * task's index in the owning loader's cache, and nothing is delivered when the task has no
 * callback.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.drawable.Drawable;

final class DeliverCachedRunnable implements Runnable {
	final LoadRunnable loadRunnable;
	final LoadTask task;

	DeliverCachedRunnable(final LoadRunnable loadRunnable, final LoadTask task) {
		super();
		this.loadRunnable = loadRunnable;
		this.task = task;
	}

	@Override
	public final void run() {
		// The cache is read again at run time. If the entry was evicted since the post, the
		// callback is not called.
		if (this.task.callback != null) {
			final Drawable drawable = this.loadRunnable.loader.cache.get(this.task.index);
			if (drawable != null) {
				this.task.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
