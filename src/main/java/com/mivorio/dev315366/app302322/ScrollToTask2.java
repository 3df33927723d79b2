package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class ScrollToTask2 implements Runnable {
    final ScrollView scrollView;
    final Radio43302 radio;

    ScrollToTask2(Radio43302 radio2, ScrollView scrollView) {
        this.radio = radio2;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays at 0. Only the saved vertical offset is restored.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
