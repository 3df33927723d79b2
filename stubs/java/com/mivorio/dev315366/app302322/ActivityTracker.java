package com.mivorio.dev315366.app302322;

import android.app.Activity;

/**
 * Stand-in for an outside SDK's activity lifecycle hooks, which are not part of this project: the
 * hooks do nothing, and schedule runs the scheduled start on the main thread.
 */
public final class ActivityTracker {
	public static void onCreate(final Activity activity) {
	}

	public static void onStart(final Activity activity) {
	}

	public static void onResume(final Activity activity) {
	}

	public static void onPause(final Activity activity) {
	}

	public static void onStop(final Activity activity) {
	}

	public static void onDestroy(final Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onBackPressed(final Activity activity) {
	}

	public static void reset() {
	}

	public static void schedule(final Activity activity, final Runnable start) {
		activity.runOnUiThread(start);
	}
}
