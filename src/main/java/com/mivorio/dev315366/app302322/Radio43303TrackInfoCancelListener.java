/*
 * Pairs with Radio43303TrackInfoCloseListener, so that both ways of leaving the track info dialog
 * reset the same flag that the info callbacks set to true.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final
class Radio43303TrackInfoCancelListener implements DialogInterface.OnCancelListener

{

	final Radio43303 radio;
	
	Radio43303TrackInfoCancelListener
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void onCancel
	(
		DialogInterface dialog
	)
	
	{
		// Cancelling the dialog marks track info as no longer showing.
		radio.showingTrackInfo = false;
	}

	
}
