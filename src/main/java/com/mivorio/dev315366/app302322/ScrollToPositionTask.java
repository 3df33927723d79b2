package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
   final Radio43297 radio;
   final ScrollView scrollView;

   ScrollToPositionTask(Radio43297 radio1, ScrollView scrollView1) {
      this.radio = radio1;
      this.scrollView = scrollView1;
   }

   public final void run() {
      // Restores the saved vertical scroll position. The horizontal position is always 0.
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
