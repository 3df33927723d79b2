package com.mivorio.dev315366.app302322;

import android.view.View;

final class Radio43301BlinkRunnable implements Runnable {
    final Radio43301 radio;

    Radio43301BlinkRunnable(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips blinkVisible, so successive posts alternate the view between visible
        // and invisible.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
