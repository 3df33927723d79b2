/*
 * Drains ImageLoader's pending queue on a loader thread. Each task's icon is taken from the cache
 * when present; otherwise it is read from the TypedArray at the task's index, cached, and posted
 * to the handler for delivery.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoadRunnable implements Runnable {
	final ImageLoader loader;

	LoadRunnable(final ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		// ImageLoader.load adds tasks under this same monitor, so queue changes never overlap.
		// Several started threads drain one at a time, and later ones may find the queue empty.
		synchronized (this) {
			while (this.loader.pendingLoads.size() > 0) {
				final LoadTask task = (LoadTask)this.loader.pendingLoads.remove(0);
				if (task != null) {
					// Loads only on a cache miss. A hit posts DeliverCachedRunnable, which hands the
					// cached drawable over on the handler thread.
					if (!this.loader.cache.contains(task.index) || this.loader.cache.get(task.index) == null) {
						Context context = null;
						TypedArray iconArray = null;

						if (this.loader.contextRef != null) {
							context = (Context)this.loader.contextRef.get();
						}

						if (this.loader.iconArrayRef != null) {
							iconArray = (TypedArray)this.loader.iconArrayRef.get();
						}

						// The array is held weakly; if it was collected, it is obtained again from
						// the context's resources.
						if (iconArray == null && context != null) {
							this.loader.reloadIcons(context.getResources());
							if (this.loader.iconArrayRef != null) {
								iconArray = (TypedArray)this.loader.iconArrayRef.get();
							}
						}

						if (context != null && iconArray != null) {
							// Indexes below 0, or 16777215 and above, are dropped without any
							// callback.
							if (task.index < 0 || task.index >= 16777215) {
								continue;
							}
							// An index past the array's length, a null drawable or a missing
							// resource ends the task silently, so its callback never fires.
							if (task.index < iconArray.length()) {
								try {
									final Drawable icon = iconArray.getDrawable(task.index);
									if (icon != null) {
										this.loader.cache.put(task.index, icon);
										this.loader.handler.post(new DeliverRunnable(this, task, icon));
									}
									continue;
								} catch (Resources.NotFoundException e) {
								}
							}
							continue;
						}
						continue;
					} else {
						this.loader.handler.post(new DeliverCachedRunnable(this, task));
					}
				}
			}
		}
	}
}
