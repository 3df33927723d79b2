/*
 * Static helpers the radio screens call to set up a Sherlock action bar. configure sets home-as-up
 * and an optional drawable background. getThemeId feeds applyTheme and updateTheme, which paint
 * the bar with the manifest theme's colorPrimary; a theme id of 0 skips the colouring.
 * handleMenuItem closes the screen when the home item is tapped.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar setup the radio screens share: the theme, its colour on the bar, the app title
 * and the home item.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * The theme the application declares in its manifest.
	 */
	static int getThemeId(final Context context) {
		// ApplicationInfo.theme is 0 when the manifest names no theme, and applyTheme treats 0 as
		// nothing to apply.
		return context.getApplicationInfo().theme;
	}

	/**
	 * A background of 0 keeps the bar's own.
	 */
	static void configure(final ActionBar actionBar, final boolean homeAsUp, final int background) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		if (background != 0) {
			actionBar.setBackgroundDrawable(actionBar.getThemedContext().getResources().getDrawable(background));
		}
	}

	/**
	 * Colours the bar with the theme's primary colour; a theme without one leaves the bar as it is.
	 */
	static void applyTheme(final Context context, final ActionBar actionBar, final int themeId) {
		if (themeId == 0) {
			return;
		}
		// The array asks for one attribute, so colorPrimary sits at index 0 of the result.
		final TypedArray attributes = context.obtainStyledAttributes(themeId,
				new int[] { android.R.attr.colorPrimary });
		if (attributes.hasValue(0)) {
			actionBar.setBackgroundDrawable(new ColorDrawable(attributes.getColor(0, 0)));
		}
		// Returns the TypedArray to the platform for reuse; it must not be read after this.
		attributes.recycle();
	}

	static void updateTheme(final ActionBar actionBar, final int themeId) {
		if (actionBar != null) {
			// The bar's themed context resolves the theme's attributes; a null bar does nothing.
			applyTheme(actionBar.getThemedContext(), actionBar, themeId);
		}
	}

	static String getAppTitle(final Context context, final int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * The radio screens share no menu items: each inflates its own, so there is nothing to add.
	 */
	static void addMenuItems(final MenuInflater inflater, final Menu menu) {
	}

	/**
	 * The home item closes the screen, back to the one that opened it.
	 */
	static boolean handleMenuItem(final Activity activity, final MenuItem item) {
		// Only home is consumed; returning false lets the screen handle its own items.
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
