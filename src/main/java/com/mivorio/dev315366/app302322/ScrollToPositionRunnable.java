package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Radio43298 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Radio43298 radio43298, ScrollView scrollView) {
        this.radio = radio43298;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
