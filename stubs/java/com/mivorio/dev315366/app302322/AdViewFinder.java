package com.mivorio.dev315366.app302322;

import android.view.View;

/**
 * Stand-in for the ad framework's view lookup: a network's container inside the given view, or
 * null when the network has none (id 0).
 */
public final class AdViewFinder {

	public static View find(final View root, final int id) {
		return id != 0 && root != null ? root.findViewById(id) : null;
	}
}
