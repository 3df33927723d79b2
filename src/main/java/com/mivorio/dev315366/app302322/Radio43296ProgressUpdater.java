/*
 * Refreshes Radio43296's playback position display, reading the position from the service and
 * writing it to the time label and, when one exists, the seek bar.
 */
package com.mivorio.dev315366.app302322;

/**
 * Refreshes Radio43296's seek bar and elapsed-time label once per run. It reposts itself every
 * 1000 ms only while the service reports playing.
 */
final class Radio43296ProgressUpdater implements Runnable {
    final Radio43296 radio;

    Radio43296ProgressUpdater(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getCurrentPosition();
            // A position of -1 is unknown: the label shows "0:00".
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (this.radio.seekBar != null) {
                // A position of -1 goes to setProgress unchanged; only the label gets the 0:00
                // substitute.
                this.radio.seekBar.setProgress(position);
                if (this.radio.audioService.isPlaying()) {
                    // The repost goes through radio.positionUpdater, so whichever runnable that
                    // field holds is the one scheduled next.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else if (this.radio.audioService.isPlaying()) {
                // With no seek bar, currentTimeView carries the 1000 ms repost instead, so the
                // label keeps updating on its own.
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
