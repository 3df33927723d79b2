/*
 * Runnable that scrolls the given ScrollView to Radio43302's trackInfoScrollY. The field is read
 * at run time, so an offset saved after posting is still applied.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class Radio43302ScrollRestorer implements Runnable {
    final ScrollView scrollView;
    final Radio43302 radio;

    Radio43302ScrollRestorer(Radio43302 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays at 0. Only the saved vertical offset is restored.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
