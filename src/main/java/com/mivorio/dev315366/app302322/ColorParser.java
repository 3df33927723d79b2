/*
 * Delegates to Color.parseColor without catching its IllegalArgumentException, so callers handle
 * bad values themselves.
 */
package com.mivorio.dev315366.app302322;

import android.graphics.Color;

/**
 * "#rrggbb" or "#aarrggbb" to a colour int; a bad value throws IllegalArgumentException.
 */
final class ColorParser {

	private ColorParser() {
	}

	static int parseColor(final String color) {
		return Color.parseColor(color);
	}
}
