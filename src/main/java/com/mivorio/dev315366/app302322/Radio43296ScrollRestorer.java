/*
 * Scrolls the given ScrollView to Radio43296's stored trackInfoScrollY, reading the value when run
 * rather than when constructed.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

/**
 * Restores Radio43296's saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class Radio43296ScrollRestorer implements Runnable {
    final Radio43296 radio;
    final ScrollView scrollView;

    Radio43296ScrollRestorer(Radio43296 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
