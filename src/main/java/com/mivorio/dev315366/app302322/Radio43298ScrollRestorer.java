/*
 * Reapplies the stored Radio43298 track-info scroll position to the ScrollView given at
 * construction.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class Radio43298ScrollRestorer implements Runnable {
    final Radio43298 radio;
    final ScrollView scrollView;

    Radio43298ScrollRestorer(Radio43298 radio43298, ScrollView scrollView) {
        this.radio = radio43298;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when the runnable runs, not when it is created, so a reset to 0 by
        // the track-info listeners in between takes effect.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
