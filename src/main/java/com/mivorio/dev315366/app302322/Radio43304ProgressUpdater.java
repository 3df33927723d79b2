/*
 * Runnable that reposts itself. Each run reads the service position, shows it, and schedules
 * radio.progressUpdater again after 1000 ms while playing, so polling stops by itself once
 * playback stops.
 */
package com.mivorio.dev315366.app302322;

/**
 * Shows the service position on the seek bar and the time view, and polls again every second
 * while playing.
 */
final class Radio43304ProgressUpdater implements Runnable {
	final Radio43304 radio;

	Radio43304ProgressUpdater(Radio43304 radio) {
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
		} else {
			Radio43304.showsTime();
		}
		// A position of -1 is shown as 0:00 instead of being formatted.
		Radio43304.showTimeText(radio, position != -1 ? Radio43304.formatTime(position) : "0:00");
		if (radio.audioService.isPlaying()) {
			if (radio.seekBar != null) radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			else radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
		}
	}
}
