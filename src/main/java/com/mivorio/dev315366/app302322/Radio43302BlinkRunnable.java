/*
 * Runnable that toggles timeView between visible and invisible on each run, driven by
 * blinkVisible. It never reposts itself, so the blink timing comes from whoever posts it.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

final class Radio43302BlinkRunnable implements Runnable {
    final Radio43302 radio;

    Radio43302BlinkRunnable(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean toggled;
        // Each run shows timeView if blinkVisible is set and hides it otherwise, then flips the
        // flag. Repeated runs make it blink.
        if (this.radio.timeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.blinkVisible) {
                toggled = true;
            } else {
                toggled = false;
            }
            this.radio.blinkVisible = toggled;
        }
    }
}
