/*
 * A main-looper Handler reposts this runnable every 500 ms and calls the callback each time, until
 * stopBlinking removes it. startBlinking first clears any pending post, so repeated starts never
 * run two chains. The first call comes 500 ms after start, not at once.
 */
package com.mivorio.dev315366.app302322;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its callback every BLINK_INTERVAL ms between startBlinking() and stopBlinking().
 */
final class BlinkTimer implements Runnable {
	private static final long BLINK_INTERVAL = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blinkCallback;

	BlinkTimer(final Runnable blinkCallback) {
		this.blinkCallback = blinkCallback;
	}

	void startBlinking() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, BLINK_INTERVAL);
	}

	void stopBlinking() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		blinkCallback.run();
		handler.postDelayed(this, BLINK_INTERVAL);
	}
}
