/*
 * Runnable that reapplies the stored track info scroll offset to a given ScrollView.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final class Radio43297ScrollRestorer implements Runnable {
   final Radio43297 radio;
   /**
    * The view is fixed at construction. The offset is read from radio when the runnable runs, so
    * the latest value is used.
    */
   final ScrollView scrollView;

   Radio43297ScrollRestorer(Radio43297 radio, ScrollView scrollView1) {
      this.radio = radio;
      this.scrollView = scrollView1;
   }

   public final void run() {
      // Restores the saved vertical scroll position. The horizontal position is always 0.
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
