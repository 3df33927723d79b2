/*
 * getIdentifier searches this app's drawables by name at run time, so no compiled R field is
 * needed.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;

/**
 * Finds the drawable a screen kind ("list") is styled with; 0 when the app has none.
 */
final class ThemeHelper {

	int getStyle(final Context context, final String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
