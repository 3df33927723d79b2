/*
 * Callback that sets a loaded drawable on an ImageView, held by soft reference, only while the
 * view's tag still equals its tagId.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageTarget implements DrawableCallback {
	
	private final SoftReference target;
	private final int tagId;

	public SoftImageTarget(final ImageView imageView, final int tagId) {
		this.target = new SoftReference(imageView);
		this.tagId = tagId;
	}

	@Override
	public final void onDrawableLoaded(final Drawable artwork) {
		final ImageView view = (ImageView)this.target.get();
		if (view != null) {
			final Object viewTag = view.getTag();
			// Guards rebound views: a view tagged 5 and then rebound to 9 ignores a late load for
			// 5. Clearing the tag makes later deliveries for the same id skip the view.
			if (viewTag != null && viewTag instanceof Integer && ((Integer)viewTag).intValue() == this.tagId) {
				view.setTag(null);
				view.setImageDrawable(artwork);
			}
		}
	}
	
	
}
