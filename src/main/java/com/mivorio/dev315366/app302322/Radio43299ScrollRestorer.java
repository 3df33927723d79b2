/*
 * Scrolls the given ScrollView to trackInfoScrollY when run. The track-info listeners set that
 * field to 0 before showing dialog 2, so a restore at that point goes to the top.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class Radio43299ScrollRestorer implements Runnable {
    final Radio43299 radio;
    final ScrollView scrollView;

    Radio43299ScrollRestorer(Radio43299 radio43299, ScrollView scrollView) {
        this.radio = radio43299;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
