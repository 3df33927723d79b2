package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an outside SDK's start-up hook, called once from each screen's onCreate; the SDK is
 * not part of this project, so the call is only logged.
 */
public final class AudioServiceHelper {
	private static final String TAG = "AudioServiceHelper";

	public static void init(final Activity activity) {
		Log.d(TAG, "init " + activity.getClass().getSimpleName());
	}
}
