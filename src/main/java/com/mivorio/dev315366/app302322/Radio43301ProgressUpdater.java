/*
 * Copies the bound audio service's position into the Radio43301 seek bar and time text. While the
 * service plays, it schedules radio.progressRunnable one second later on the UI thread through
 * View.postDelayed. With no bound service it does nothing and posts nothing.
 */
package com.mivorio.dev315366.app302322;

/**
 * Refreshes the position once per second while playing. When playback stops it posts no follow-up,
 * so something else must post it again to restart.
 */
final class Radio43301ProgressUpdater implements Runnable {
    final Radio43301 radio;

    Radio43301ProgressUpdater(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getCurrentPosition();
                // A position of -1 means none is available, and the time shows "0:00".
                if (pos != -1) {
                    // The seek bar and the formatted time both take the same position in
                    // milliseconds.
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Reposts radio.progressRunnable rather than this instance, so the loop
                    // continues with whatever that field holds.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
            } else {
                // With no seek bar, only the time text updates, and the repost goes through
                // timeCurrentView.
                int pos2 = this.radio.audioService.getCurrentPosition();
                if (pos2 != -1) {
                    this.radio.setTimeText(TimeFormatter.format(pos2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The delay matches the seek bar path: one tick per second.
                    this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000);
                }
            }
        }
    }
}
