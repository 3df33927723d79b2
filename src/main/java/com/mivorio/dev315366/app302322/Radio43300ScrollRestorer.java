/*
 * Scrolls the given view back to the screen's saved vertical offset, trackInfoScrollY, with the
 * horizontal position at zero.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class Radio43300ScrollRestorer implements Runnable {
    final Radio43300 radio;
    final ScrollView scrollView;

    Radio43300ScrollRestorer(Radio43300 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
