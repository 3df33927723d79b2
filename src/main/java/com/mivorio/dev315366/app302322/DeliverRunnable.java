/*
 * LoadRunnable posts this to ImageLoader's handler after a freshly loaded icon is cached, so the
 * task's callback receives the drawable on the handler's thread.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.drawable.Drawable;

final class DeliverRunnable implements Runnable {
	final LoadRunnable loadRunnable;
	final LoadTask task;
	final Drawable drawable;

	DeliverRunnable(final LoadRunnable loadRunnable, final LoadTask task, final Drawable drawable) {
		super();
		this.loadRunnable = loadRunnable;
		this.task = task;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		// A task with no callback is dropped.
		if (this.task.callback != null) {
			this.task.callback.onDrawableLoaded(this.drawable);
		}
	}
}
