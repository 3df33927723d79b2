/*
 * Each run applies blinkVisible to currentTimeText and then flips it, so repeated runs alternate;
 * a null view leaves the flag unchanged.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

/**
 * One blink step per run: the time view turns visible and invisible in turn.
 */
final class Radio43305BlinkRunnable implements Runnable {
	final Radio43305 radio;

	Radio43305BlinkRunnable(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeText != null) {
			radio.currentTimeText.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
