/*
 * DrawableCache backed by Picasso's LruCache. Bitmaps are stored under the decimal string of the
 * index (index 7 under "7") and wrapped in a new drawable on each read.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

	private final LruCache cache;
	private WeakReference contextRef = null;

	public LruDrawableCache(final Context context) {
		// LruCache(context) sizes the cache from the device's available memory.
		cache = new LruCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final Drawable get(final int index) {
		final Bitmap bitmap = cache.get(Integer.toString(index));
		Context context = null;
		Resources res = null;

		if (contextRef != null) {
			context = (Context)contextRef.get();
			if (context != null) {
				res = context.getResources();
			}
		}

		// Returns null when nothing is cached or the context is gone, since a BitmapDrawable needs
		// its Resources.
		return bitmap != null && res != null ? new BitmapDrawable(res, bitmap) : null;
	}

	@Override
	public final void put(final int index, final Drawable icon) {
		Bitmap bitmap = null;


		if (icon instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)icon).getBitmap();
		} else {
			// Non-bitmap drawables are drawn into an ARGB bitmap at their intrinsic size. A size
			// of 0 or -1 becomes 1, so a drawable with no intrinsic size is stored as a 1x1
			// bitmap.
			final int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 1;
			final int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}

		if (bitmap != null) {
			cache.set(Integer.toString(index), bitmap);
		}
	}

	@Override
	public final boolean contains(final int index) {
		// This check goes through get, so it also counts as a use in the eviction order.
		return cache.get(Integer.toString(index)) != null;
	}
}
