/*
 * Index-keyed store of drawables that ImageLoader's loader thread reads and fills.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	Drawable get(final int index);

	void put(final int index, final Drawable icon);

	boolean contains(final int index);
}
