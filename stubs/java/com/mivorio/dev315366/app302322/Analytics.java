package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the third-party analytics service, which is not part of this project: every call
 * the app makes is only logged.
 */
public final class Analytics {
	private static final String TAG = "Analytics";

	public static void init(final Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void startScreen(final Activity activity, final String screen) {
		Log.d(TAG, "startScreen " + screen);
	}

	public static void stopScreen(final Activity activity) {
		Log.d(TAG, "stopScreen " + activity.getClass().getSimpleName());
	}

	public static void trackEvent(final String category, final String action, final String label) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label);
	}

	public static void trackError(final String category, final String action, final String label) {
		Log.d(TAG, "error " + category + "/" + action + "/" + label);
	}

	public static void trackActivity(final String name) {
		Log.d(TAG, "activity " + name);
	}
}
