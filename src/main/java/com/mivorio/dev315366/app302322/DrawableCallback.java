/*
 * Receives a loaded drawable; DeliverRunnable calls it on the handler thread.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(final Drawable drawable);
}
