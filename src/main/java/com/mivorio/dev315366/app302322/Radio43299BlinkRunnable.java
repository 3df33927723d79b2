/*
 * Performs one blink step of the Radio43299 current-time view and shares blinkVisible with the
 * activity. The audio service receiver's Paused case starts the blinking, and the other state
 * cases stop it.
 */
package com.mivorio.dev315366.app302322;

/**
 * One blink step per run: VISIBLE when blinkVisible is true, otherwise INVISIBLE so the layout
 * space is kept. It does not reschedule itself.
 */
final class Radio43299BlinkRunnable implements Runnable {
    final Radio43299 radio;

    Radio43299BlinkRunnable(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            // alternate the time view between visible and invisible
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            // The flag flips only when the view exists, so with a null view the phase stays where
            // it was for the next run.
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
