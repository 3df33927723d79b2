/*
 * Toggles the Radio43304 elapsed-time view once per run. The screen's blinkVisible flag is the
 * shared state that says which visibility the next run applies. The runnable never reposts itself,
 * so repeated blinking depends on whoever schedules it.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

final
class Radio43304BlinkRunnable implements Runnable

{

	final Radio43304 radio;
	
	Radio43304BlinkRunnable
	(
		Radio43304 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void run()

	{
		
		// Each run flips the elapsed-time view between visible and invisible. Without the view it
		// does nothing.
		if (radio.timeCurrentView != null) {

			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// The flag flips after the visibility is applied, so runs alternate: a true flag shows
			// the view and a false flag hides it.
			radio.blinkVisible = !radio.blinkVisible;
		}

	}
	
}
