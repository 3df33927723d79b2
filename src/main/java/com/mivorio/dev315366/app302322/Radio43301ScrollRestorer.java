/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY. The field is read
 * when the runnable runs, not when it is built, so a later change to it is still applied.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class Radio43301ScrollRestorer implements Runnable {
    final ScrollView scrollView;
    final Radio43301 radio;

    Radio43301ScrollRestorer(Radio43301 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays at 0. Only the saved vertical offset is restored.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
