/*
 * Runnable that reposts radio.positionUpdate every 1000 ms while the service reports playing,
 * drawing the current position on the seek bar when there is one and always on the elapsed text.
 */
package com.mivorio.dev315366.app302322;

/**
 * Shows the service position on the seek bar and the time view, and polls again every second
 * while playing.
 */
final class Radio43305ProgressUpdater implements Runnable {
	final Radio43305 radio;

	Radio43305ProgressUpdater(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null) {
			return;
		}
		int position = radio.audioService.getCurrentPosition();
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(position);
		}
		// A value of -1 from getCurrentPosition is shown as 0:00.
		radio.setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (radio.audioService.isPlaying()) {
			if (radio.seekBar != null) radio.seekBar.postDelayed(radio.positionUpdate, 1000);
			else radio.currentTimeText.postDelayed(radio.positionUpdate, 1000);
		}
	}
}
