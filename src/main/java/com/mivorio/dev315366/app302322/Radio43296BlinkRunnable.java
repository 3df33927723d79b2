/*
 * Drives the time label's blink: each run applies the current blinkVisible value to
 * currentTimeView, then inverts that flag so the next run does the opposite.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

/**
 * One blink step per run for Radio43296: VISIBLE when blinkVisible is true, otherwise
 * INVISIBLE so the layout space is kept. It does not reschedule itself.
 */
final class Radio43296BlinkRunnable implements Runnable {
    final Radio43296 radio;

    Radio43296BlinkRunnable(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a view the flag is left alone, so the blink phase does not advance.
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
