/*
 * Each run toggles the time view: it shows the view when blinkVisible is set and hides it
 * otherwise, then flips the flag so the next run does the opposite; a null view is left alone.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

final class Radio43300BlinkRunnable implements Runnable {
    final Radio43300 radio;

    Radio43300BlinkRunnable(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
