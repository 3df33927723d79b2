/*
 * Sets an ImageView to a drawable resource looked up by id, used for a screen's background art.
 */
package com.mivorio.dev315366.app302322;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Sets a screen's background art.
 */
final class BackgroundImageLoader {

	private BackgroundImageLoader() {
	}

	static void load(final ImageView imageView, final Resources resources, final int drawableId) {
		imageView.setImageDrawable(resources.getDrawable(drawableId));
	}
}
