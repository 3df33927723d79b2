/*
 * Handles a button press in the track info dialog by resetting showingTrackInfo, the flag that the
 * metadata, stream stats and fallback paths set before opening it.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final
class Radio43303TrackInfoCloseListener implements DialogInterface.OnClickListener

{

	final Radio43303 radio;
	
	Radio43303TrackInfoCloseListener
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void onClick
	(
		DialogInterface dialog,
		int which
	)
	
	{
		// Any button clears the flag, since which is ignored.
		radio.showingTrackInfo = false;
	}
	
}
