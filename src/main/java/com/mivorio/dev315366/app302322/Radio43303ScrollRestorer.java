/*
 * Scrolls the track info view to Radio43303's saved trackInfoScrollY when run. The value is read
 * at run time, so the offset applied is whatever trackInfoScrollY holds when this runs, not when
 * it was created.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ScrollView;

final
class Radio43303ScrollRestorer implements Runnable

{

	final Radio43303 radio;
	
	final ScrollView scrollView;
	
	Radio43303ScrollRestorer
	(
		Radio43303 radio,
		ScrollView scrollView
	)

	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	
	{
		// Restores the saved vertical offset; the horizontal offset is always reset to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
