package com.mivorio.dev315366.app302322;

final class Radio43300ProgressRunnable implements Runnable {
    final Radio43300 radio;

    Radio43300ProgressRunnable(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Update progress bar
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio43300.setCurrentTime(radio, Radio43300.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio43300.setCurrentTime(radio, "0:00");
                }

                // The runnable reposts itself every 1000 ms only while playing. Once paused or
                // stopped, the loop ends until it is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // Update UI
                Radio43300.refreshControls();

                int position = radio.audioService.getPosition();

                if (position != -1) {
                    Radio43300.setCurrentTime(radio, Radio43300.formatTime(position));
                } else {
                    Radio43300.setCurrentTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
