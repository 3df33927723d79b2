/*
 * Runnable for the failure path of a track info request, with the screen as the toast context.
 * Unlike the fallback, it leaves trackInfoItem, trackInfoTask and the info fields unchanged.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Closes the dialog with id 3 and reports the failure in a long toast. No track info is shown.
 */
final
class Radio43303TrackInfoErrorToast implements Runnable

{

	final Radio43303 radio;
	
	Radio43303TrackInfoErrorToast
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void run()
	
	{
		
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
	
}
