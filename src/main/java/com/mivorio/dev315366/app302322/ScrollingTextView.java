/*
 * A TextView that always claims focus and passes only focus gains, never losses, on to TextView,
 * so text behaviour that depends on focus, such as a marquee, keeps running.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

  public ScrollingTextView(Context context) {
    super(context);
  }

  public ScrollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs, defStyleAttrs);
  }

  //region overrides ---------------------------------------------------------------------------------
  //*************************************************************************************************
  // always report focus so the text keeps scrolling
  @Override
  public boolean isFocused() {
    // Returned even while another view actually holds focus, so TextView's own focus checks always
    // see this view as focused.
    return true;
  }

  //*************************************************************************************************
  // ignore focus loss
  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    // A focus loss never reaches TextView, so its state stays as it was at the last focus gain.
    if (focused) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
  }

  //*************************************************************************************************
  // ignore window focus loss
  @Override
  public void onWindowFocusChanged(boolean focused) {
      // A window losing focus is likewise never passed on, so the text is not paused when a dialog
      // or another window comes to the front.
      if (focused) {
        super.onWindowFocusChanged(focused);
      }
  }

  //endregion
}
