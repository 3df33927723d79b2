/*
 * Reads the current position from the Radio43298 audio service and pushes it to the seek bar, when
 * there is one, and to the elapsed-time label as formatted text. While no service is set, a run
 * does nothing and schedules nothing.
 */
package com.mivorio.dev315366.app302322;

/**
 * Refreshes the seek bar and elapsed-time label once per run. It reposts itself every 1000 ms only
 * while the service reports playing, so the loop ends by itself once playback halts.
 */
final class Radio43298ProgressUpdater implements Runnable {
    final Radio43298 radio;

    Radio43298ProgressUpdater(Radio43298 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                // The position is read once per run, and the same value feeds both the bar and the
                // label, so within a run they cannot disagree.
                int position = this.radio.audioService.getCurrentPosition();
                // A position of -1 is treated as unknown. The bar still receives -1, but the label
                // shows "0:00" instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The activity's progressRunnable field is what gets posted, so the loop
                    // follows whatever runnable that field holds.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                    return;
                }
                // When the service is not playing, nothing is posted, and progressRunnable has to
                // be posted again from elsewhere for updates to resume.
                return;
            }
            // Without a seek bar, only the label is updated, and the repost is anchored on
            // elapsedTimeView instead.
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
                this.radio.setElapsedTime(TimeFormatter.format(position));
            } else {
                this.radio.setElapsedTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // This path relies on elapsedTimeView being set whenever seekBar is null.
                this.radio.elapsedTimeView.postDelayed(this.radio.progressRunnable, 1000);
            }
        }
    }
}
