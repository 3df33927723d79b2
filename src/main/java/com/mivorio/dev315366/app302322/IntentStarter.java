/*
 * Wraps an activity and an intent as a Runnable, so the start can be posted or deferred. The
 * intent starts only when run() is called.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from its parent activity when ActivityTracker runs it.
 */
final class IntentStarter implements Runnable {
	private final Activity parent;
	private final Intent intent;

	IntentStarter(final Activity parent, final Intent intent) {
		this.parent = parent;
		this.intent = intent;
	}

	@Override
	public final void run() {
		parent.startActivity(intent);
	}
}
