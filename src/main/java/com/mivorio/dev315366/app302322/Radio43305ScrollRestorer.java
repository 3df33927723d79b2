/*
 * Runnable bound to one ScrollView that scrolls it to the activity's trackInfoScrollY when run,
 * with x always 0.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved vertical scroll offset.
 */
final class Radio43305ScrollRestorer implements Runnable {
	final Radio43305 radio;
	final ScrollView scrollView;

	Radio43305ScrollRestorer(Radio43305 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
