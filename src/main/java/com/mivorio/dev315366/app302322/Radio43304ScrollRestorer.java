/*
 * Runnable holding a ScrollView that, when run, applies the activity's stored trackInfoScrollY as
 * the vertical offset, with x always 0.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved vertical scroll offset.
 */
final class Radio43304ScrollRestorer implements Runnable {
	final Radio43304 radio;
	final ScrollView scrollView;

	Radio43304ScrollRestorer(Radio43304 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
